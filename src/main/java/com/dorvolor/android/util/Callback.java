/*
 * Single-method interface through which an asynchronous result or error is handed back.
 */
package com.dorvolor.android.util;

public interface Callback<T> {

	void onCallback(T pCallbackValue);

}
