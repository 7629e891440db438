/*
 * Downloads a file over HTTP on a background task, writes it through FileUtil as path/fileName,
 * and shows percentage progress in a horizontal dialog. Afterwards it unzips the file in place and
 * re-initialises every registered search service. downFile starts a FileDownloaderTask. Its
 * doInBackground streams the response through CountingInputStream so the byte count drives
 * progress, then returns the saved path or null. onPostExecute runs on the UI thread and picks a
 * toast from the shared isNotFound flag, the network state or the unzip result.
 */
package com.dorvolor.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvolor.android.citybus.CityBusApplication;
import com.dorvolor.android.citybus.R;
import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.communication.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpDownloader {
	private final static String TAG = "HttpDownloader";

	/**
	 * Set on the worker thread on a 404 and read in onPostExecute to pick the message. It is
	 * shared by every task started from this downloader and reset when each task starts.
	 */
	private boolean isNotFound = false;

	/**
	 * Returns at once; each call builds its own task and dialog, and the outcome is reported only
	 * through toasts, so the context must be able to show a dialog.
	 */
	public void downFile(Context pContext, String urlStr, String path,
			String fileName) {
		FileDownloaderTask fileDownloader = new FileDownloaderTask(pContext,
				path, fileName);
		fileDownloader.execute(urlStr);
	}
	
	/**
	 * Buffered stream that keeps track of how many bytes have been read.
	 */
	class CountingInputStream extends BufferedInputStream {

		private long bytesRead = 0L;
		/**
		 * Holds the count saved at mark() so that reset() can roll bytesRead back along with the
		 * stream position.
		 */
		private long bytesReadMark = 0L;

		public CountingInputStream(InputStream stream) {
			super(stream);
		}

		public CountingInputStream(InputStream stream, int size) {
			super(stream, size);
		}

		public long getBytesRead() {
			return bytesRead;
		}

		@Override
		public synchronized int read() throws IOException {
			int result = super.read();
			// End of stream returns -1, so only a real byte is counted.
			if (result >= 0) {
				bytesRead++;
			}
			return result;
		}

		@Override
		public synchronized int read(byte[] buffer, int offset, int length)
				throws IOException {
			int result = super.read(buffer, offset, length);
			if (result >= 0) {
				bytesRead += result;
			}
			return result;
		}

		@Override
		public synchronized long skip(long byteCount) throws IOException {
			long result = super.skip(byteCount);
			// Skipped bytes count as consumed so progress stays in step with the stream position.
			if (result >= 0) {
				bytesRead += result;
			}
			return result;
		}

		@Override
		public synchronized void mark(int readLimit) {
			super.mark(readLimit);
			bytesReadMark = bytesRead;
		}

		@Override
		public synchronized void reset() throws IOException {
			super.reset();
			bytesRead = bytesReadMark;
		}
	}

	/**
	 * params[0] is the URL; the String result is the written file's path, or null on any failure.
	 */
	class FileDownloaderTask extends AsyncTask<String, Integer, String> {

		/**
		 * Chunks are read 4 KB at a time from a stream buffered 8 KB at a time.
		 */
		private static final int IO_BUFFER_SIZE = 4 * 1024;
		private static final int IO_BUFFER_LARGE_SIZE = 8 * 1024;
		private Exception mException = null;
		private String path;
		private String fileName;
		private Context pContext;

		@Override
		public void onPreExecute() {
			// Created on the UI thread before doInBackground runs; onProgressUpdate and
			// onPostExecute both assume it exists.
			mPD = new ProgressDialog(pContext);
			mPD.setTitle(R.string.app_name);
			mPD.setIcon(android.R.drawable.ic_menu_save);
			mPD.setIndeterminate(false);
			mPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mPD.show();
			super.onPreExecute();
		}

		private ProgressDialog mPD;

		public FileDownloaderTask(Context pContext, String path,
				String fileName) {
			super();
			this.pContext = pContext;
			this.path = path;
			this.fileName = fileName;
		}

		@Override
		protected String doInBackground(String... params) {

			// The flag lives on the outer object, so it must be cleared or an earlier 404 would
			// mislabel this run.
			isNotFound = false;
			String url = params[0];
			File destinationFile = null;
			HttpUriRequest getRequest = new HttpGet(url);

			AndroidHttpClient client = null;
			client = AndroidHttpClient
					.newInstance("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");

			try {
				HttpResponse getResponse = client.execute(getRequest);
				final int statusCode = getResponse.getStatusLine()
						.getStatusCode();

				// Any status other than 200 ends the task before a file is created, and only 404
				// sets the not-found flag.
				if (statusCode != HttpStatus.SC_OK) {
					if(statusCode == HttpStatus.SC_NOT_FOUND){
						isNotFound = true;
					}
					Log.w(TAG, "从" + url + "中下载文件时出错!" + ",错误码:"
							+ statusCode);
					return null;
				}

				final HttpEntity getResponseEntity = getResponse.getEntity();
				if (getResponseEntity != null) {
					CountingInputStream inputStream = null;
					try {

						// A negative value means the length is unknown; progress is then never
						// published.
						long totalLen = getResponseEntity.getContentLength();
						inputStream = new CountingInputStream(
								getResponseEntity.getContent(),
								IO_BUFFER_LARGE_SIZE);

						OutputStream output = null;
						try {

							// The directory is created before the file inside it.
							FileUtil.createSDDir(path);
							destinationFile = FileUtil.createSDFile(path
									+ "/" + fileName);

							output = new FileOutputStream(destinationFile);

							byte data[] = new byte[IO_BUFFER_SIZE];
							int count;
							int process;
							while ((count = inputStream.read(data)) != -1) {
								output.write(data, 0, count);
								if (totalLen > 0) {
									// The product is computed in long before dividing, so large
									// files do not overflow. Example: 262,144 of 1,048,576 bytes
									// gives 25.
									process = (int) (inputStream.getBytesRead()
											* 100 / totalLen);
									publishProgress(process);
								}

							}
							output.flush();
						} catch (Exception e) {
							e.printStackTrace();
							// A partly written file is no download.
							destinationFile = null;
						} finally {
							if (output != null) {
								try {
									output.close();
								} catch (IOException e) {
									Log.w(TAG,
											"I/O error while close output from "
													+ url, e);
								}
							}
						}
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						// Consuming the entity releases the underlying connection even when the
						// write failed.
						getResponseEntity.consumeContent();
					}
				}
			} catch (IOException e) {
				// Aborting the request drops the connection instead of leaving a half-read
				// response on it.
				getRequest.abort();
				Log.w(TAG, "I/O error while retrieving file from " + url, e);

			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w(TAG, "Incorrect URL: " + url);
			} catch (Exception e) {
				getRequest.abort();
				Log.w(TAG, "Error while retrieving file from " + url, e);
			} finally {
				if (client != null) {
					client.close();
				}
			}
			// Null means a non-200 status, no entity, or a failure before the file was complete.
			return destinationFile == null ? null : destinationFile.getPath();
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			// values[0] is a 0–100 percentage, matching ProgressDialog's default maximum of 100.
			mPD.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String filePath) {
			try {
				// Dismiss can throw if the dialog's window is no longer attached, so the error is
				// only logged and the result is still reported.
				mPD.dismiss();
			} catch (final Exception e) {
				Log.e("Error", e.getLocalizedMessage());
			}
			if (filePath == null) {
				if (isNotFound) {
					MsgBox.showErrMsg(pContext,
							"您所选择的城市暂不支持离线数据下载!");
				} else {
					// A null path that is not a 404 is told apart by connectivity: an offline
					// device gets the network-disabled string, otherwise a generic download error
					// is shown.
					boolean isNetworkEnable = MobileUtil
							.isNetworkConnected(pContext);
					if (isNetworkEnable == true) {
						MsgBox.showErrMsg(pContext, "下载文件时出错!");
					} else {
						MsgBox.showErrMsg(
								pContext,
								pContext.getString(R.string.network_disable));
					}
				}
			} else {
				// Unzips into the same directory the file was written to. This relies on
				// FileUtil.SDPATH + path matching where createSDDir and createSDFile placed it.
				if (ZipUtil.unZipFile(FileUtil.SDPATH + path + "/" + fileName,
						FileUtil.SDPATH + path) == true) {
					// Services are re-initialised only after a successful unzip, so they load the
					// newly extracted data.
					for (ISearchService searchService : CityBusApplication.searchServices) {
						searchService.init();
					}
					MsgBox.showErrMsg(pContext, "下载完成!");
				} else {
					MsgBox.showErrMsg(pContext, "解压出错!");
				}
			}
		}
	}

}
