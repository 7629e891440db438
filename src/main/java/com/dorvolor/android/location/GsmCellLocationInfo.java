/*
 * Plain holder of six public int cell identifiers, each zero until a caller assigns it.
 */
package com.dorvolor.android.location;

public class GsmCellLocationInfo {
	public int CellId = 0;
	public int LocationAreaCode = 0;
	public int MobileCountryCode = 0;
	public int MobileNetworkCode = 0;
	public int NbCellId = 0;
	public int NbLocationAreaCode = 0;
}
