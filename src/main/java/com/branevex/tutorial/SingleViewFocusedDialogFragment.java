/*
 * Shows a single tutorial step as a dialog whose content is the overlay view, over a transparent
 * window background. A touch inside the highlighted circle is consumed without closing the dialog,
 * and a touch anywhere else dismisses it.
 */
package com.branevex.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.branevex.whizlib.R;

public class SingleViewFocusedDialogFragment extends DialogFragment implements View.OnTouchListener {

	private CircleOverlayView overlayView;
	private CircleOverlayProperties step;
	private Drawable backgroundDrawable;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
		setCancelable(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_NoActionBar);
		dialog.setContentView(overlayView);
		dialog.getWindow().setBackgroundDrawable(this.backgroundDrawable);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				// The radius is half the step's diameter, the same circle the overlay clears when
				// no highlight rectangle is set.
				boolean circleTapped = CircleUtils.isInsideCircle(event.getX(), event.getY(), this.step.centerX, this.step.centerY, this.step.diameter / 2.0F);
				if (circleTapped) {
					Log.e("CircleUtils", "You clicked me Damn!");
				} else {
					dismiss();
				}

				// ACTION_DOWN is always consumed; other actions return false.
				return true;
			}
		}
		return false;
	}
}
