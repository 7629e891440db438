/*
 * A title-less dialog that shows a message beside an image that rotates while the dialog is
 * visible.
 */
package com.dorvolor.android.citybus;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgressDialog extends Dialog{

	private ImageView circleView;
	private Animation anim;
	private TextView msgView;
	/**
	 * The layout, view lookups and animation are loaded once here, so setMessage can be called
	 * before show.
	 */
	public ProgressDialog(Context context) {
		super(context, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);	
		circleView = (ImageView)findViewById(R.id.progressImageView);
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		msgView = (TextView)findViewById(R.id.progressTextView);

	}
	
	public void setMessage(String message) {
		msgView.setText(message);
	}

	@Override
	public void show() {
		super.show();
		// The rotation starts on every show, so a dialog that is shown again spins again.
		circleView.startAnimation(anim);
	}

}
