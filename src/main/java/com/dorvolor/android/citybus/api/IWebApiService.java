/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.dorvolor.android.citybus.api;

public interface IWebApiService {
}
