/*
 * Stand-in for the feedback SDK's UMFeedbackService (no registry serves that SDK): a plain
 * feedback form whose submitted text is written to the log.
 */
package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		final EditText content = new EditText(context);
		new AlertDialog.Builder(context).setTitle("反馈").setView(content)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("UMFeedbackService", "feedback: " + content.getText());
					}
				}).setNegativeButton("取消", null).show();
	}
}
