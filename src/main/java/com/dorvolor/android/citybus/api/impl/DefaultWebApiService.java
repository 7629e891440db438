/*
 * Implements IWebApiService, which declares no methods, so the class body is empty.
 */
package com.dorvolor.android.citybus.api.impl;

import com.dorvolor.android.citybus.api.IWebApiService;

public class DefaultWebApiService implements IWebApiService
{
}
