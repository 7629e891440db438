/*
 * Static helpers that show a short toast, either with a given message or with a fixed
 * network-error text.
 */
package com.dorvolor.android.util;

import android.content.Context;
import android.widget.Toast;

public class MsgBox {
	
	public static void showErrMsg(Context pContext, String msg){
		Toast toast = Toast.makeText(pContext, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showNetworkErr(Context pContext){
		String msg = "网络错误";
		Toast toast = Toast.makeText(pContext, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

}
