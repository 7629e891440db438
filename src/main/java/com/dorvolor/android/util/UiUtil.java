/*
 * UI helpers: a centred toast, dp-to-pixel conversion, running a Callable off the UI thread, and a
 * dialog offering a city's offline data. doAsync runs the callable in an AsyncTask's
 * doInBackground with an optional progress dialog. The value or the caught exception comes back on
 * the UI thread through a Callback. downloadDialog checks its inputs and storage, then hands the
 * URL to HttpDownloader.
 */
package com.dorvolor.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvolor.android.citybus.CityLocation;
import com.dorvolor.android.citybus.R;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class UiUtil {

	public static void toast(Context pContext, String pTitle) {
		Toast toast = Toast.makeText(pContext, pTitle, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}	
	
	public static <T> void doAsync(final Context pContext, final CharSequence pMessage,
			final Callable<T> pCallable, final Callback<T> pCallback) {
		// Shorthand that shows a progress dialog, is not cancelable and has no exception callback,
		// so failures are only logged.
		doAsync(pContext, pMessage, true, pCallable, pCallback, null, false);
	}		

	public static <T> void doAsync(final Context pContext, final CharSequence pMessage, 
			final boolean bShowPD, final Callable<T> pCallable,
			final Callback<T> pCallback, final Callback<Exception> pExceptionCallback,
			final boolean pCancelable) {
		new AsyncTask<Void, Void, T>() {
			private Exception mException = null;
			private ProgressDialog progressDialog;

			@Override
			public void onPreExecute() {
				if (bShowPD){
					progressDialog = new ProgressDialog(pContext);
					progressDialog.setMessage(pMessage);
					progressDialog.show();
					// The listener calls pExceptionCallback without a null check, so pCancelable
					// requires one. Cancelling only closes the dialog; the task keeps running and
					// onPostExecute still delivers its outcome later.
					if(pCancelable == true){
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface pDialogInterface) {
								pExceptionCallback.onCallback(new CancelledException());
								pDialogInterface.dismiss();
							}
						});
					}
				}
					
				super.onPreExecute();
			}

			@Override
			public T doInBackground(final Void... params) {
				try {
					return pCallable.call();
				} catch (Exception e) {
					// The exception is kept for onPostExecute, which reports it on the UI thread;
					// the result is then null.
					mException = e;
				}
				return null;
			}

			@Override
			public void onPostExecute(final T result) {
				// Dismiss the progress dialog
				if (bShowPD) {
					try {
						progressDialog.dismiss();
					} catch (final Exception e) {
						Log.e("Error", e.toString());
					}
				}
				if (isCancelled()) {
					mException = new CancelledException();
				}
				// Check if there was an exception
				if (mException == null) {
					// Bring the result back to the main thread
					pCallback.onCallback(result);
				} else {
					// With no exception callback, failures are logged and the caller hears
					// nothing.
					if (pExceptionCallback == null) {
						if (mException != null) {
							Log.e("Error", mException.toString());
						}
					} else {
						pExceptionCallback.onCallback(mException);
					}
				}
				super.onPostExecute(result);
			}

		}.execute((Void) null);
	}
	
	/*
	 * 下载城市离线数据
	 */
	public static void downloadDialog(final Context pContext, final String cityCode, final String cityEnName){
		// "total" means no single city is selected, so there is nothing to download.
		if("total".equals(cityCode)){
			MsgBox.showErrMsg(pContext, "请先选择某个城市!");
		} else{
			// Example: "beijing" and "010" give "beijing_010", which is URL-encoded and appended
			// to CityLocation.downloadUrl.
			final String cityName = cityEnName + "_" + cityCode;
			AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
			builder.setMessage(pContext.getString(R.string.offline_data_not_found)).setCancelable(true)
			.setPositiveButton(pContext.getString(R.string.offline_data_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setNegativeButton(R.string.offline_data_download, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// External storage is checked before any download starts, since the file is
					// written there.
					if(MobileUtil.avaiableMedia() == false){
						MsgBox.showErrMsg(pContext, "外部存储不可用!");
					} else{
						try {
							HttpDownloader httpDownloader = new HttpDownloader();
							// The file is saved as CityLocation.cityName plus ".zip" in the
							// "citybus" directory, so it is named from CityLocation, not from the
							// cityEnName argument.
							httpDownloader.downFile(pContext, CityLocation.downloadUrl+URLEncoder.encode(cityName, "UTF-8"), "citybus", CityLocation.cityName+".zip");
					    } catch (Exception e) {
					    	// Only synchronous failures, such as encoding, reach this catch;
					    	// download errors are reported by the task itself.
					    	MsgBox.showErrMsg(pContext, "下载出错!");
					    }
					}
				}
			});
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.create();
			builder.setTitle(R.string.download_data); 
			builder.show();
		}	
	}
	
}
