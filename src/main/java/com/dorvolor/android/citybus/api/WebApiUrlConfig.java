/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.dorvolor.android.citybus.api;

public class WebApiUrlConfig {
}
