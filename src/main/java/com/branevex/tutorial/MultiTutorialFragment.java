/*
 * Hosts one tutorial step as a page. onCreateView builds a CircleOverlayView for the step and
 * listens to its touches. A tap either skips the whole tutorial, finishes it on the last step or
 * moves the pager one page forward. The setters return this so the owning dialog can chain them,
 * and dismissDialog serves as the overlay's callback when it cannot allocate its bitmap.
 */
package com.branevex.tutorial;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.whizlib.R;

public class MultiTutorialFragment extends Fragment implements View.OnTouchListener, TutorialCallback {

	private CircleOverlayView overlayView;
	private CircleOverlayProperties step;
	private DialogFragment dialog;
	private boolean lastStep = false;
	private AntiSwipableViewPager pager;

	public static MultiTutorialFragment newInstance() {
		return new MultiTutorialFragment();
	}

	public final MultiTutorialFragment setDialog(DialogFragment dialog) {
		this.dialog = dialog;
		return this;
	}

	public final MultiTutorialFragment setStep(CircleOverlayProperties step) {
		this.step = step;
		return this;
	}

	public final MultiTutorialFragment setPager(AntiSwipableViewPager pager) {
		this.pager = pager;
		return this;
	}

	public final MultiTutorialFragment setLastStep(boolean lastStep) {
		this.lastStep = lastStep;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view;
		// Without a step there is nothing to show, so the dialog is closed and no view is
		// returned.
		if (this.step == null) {
			dismissDialog();
			view = null;
		} else {
			this.overlayView = new CircleOverlayView(getActivity(), step, this).setLastStep(this.lastStep);
			this.overlayView.setId(R.id.tutorial_view);
			this.overlayView.setOnTouchListener(this);
			view = overlayView;
		}
		return view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;
		switch (event.getAction()) {
			default:
				// Only ACTION_DOWN is consumed; moves and releases are reported as unhandled.
				handled = false;
				break;
			case MotionEvent.ACTION_DOWN:
				// A tap counts as SKIP when it falls within a circle around the label's centre
				// whose radius is the label's width.
				if (CircleUtils.isInsideCircle(event.getX(), event.getY(),
						this.overlayView.getSkipCenter()[0], this.overlayView.getSkipCenter()[1],
						this.overlayView.getSkipTextBounds().width())) {
					dialog.dismiss();
				}  else if (lastStep) {
					// The overlay bitmap is recycled only here, as the tutorial closes on its
					// final step.
					if (this.overlayView.getBitmap() != null) {
						this.overlayView.getBitmap().recycle();
					}
					this.dialog.dismiss();
				} else {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
				break;
		}
		return handled;
	}


	@Override
	public final void dismissDialog() {
		if ((this.dialog != null) && (this.dialog.isVisible())) {
			this.dialog.dismiss();
		}
	}
}
