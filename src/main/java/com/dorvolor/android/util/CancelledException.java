/*
 * Checked exception reported to the exception callback when an asynchronous operation is
 * cancelled.
 */
package com.dorvolor.android.util;

public class CancelledException extends Exception {

}
