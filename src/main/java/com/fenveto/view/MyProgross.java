/*
 * Builds a dialog from the loading layout, with its message set and its image animation already
 * started. The dialog is not shown here: the caller shows and dismisses it.
 */
package com.fenveto.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;

/**
 * The loading dialog: a turning image over a message.
 */
public class MyProgross {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		View layout = view.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation is started before the dialog exists, so it is already running when the
		// dialog appears.
		img.startAnimation(anim);
		tv.setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(layout);
		return dialog;
	}
}
