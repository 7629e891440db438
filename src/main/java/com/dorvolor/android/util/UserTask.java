package com.dorvolor.android.util;

import android.os.AsyncTask;

/**
 * Background work for a screen: doInBackground runs on a worker thread, onPreExecute,
 * onPostExecute and onCancelled on the UI thread; execute returns the task.
 */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
