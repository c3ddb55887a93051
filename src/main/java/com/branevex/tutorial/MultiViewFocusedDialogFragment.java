/*
 * Shows a multi-step tutorial as a full-screen dialog whose content is a pager of
 * MultiTutorialFragment pages. setSteps must be called first: it creates one page fragment per
 * step and marks only the final one as the last step. onCreateView inflates the pager, turns off
 * swiping so that pages advance only on taps, and gives it an adapter that the pager applies once
 * attached. onDismiss then tells the optional listener that the tutorial has closed.
 */
package com.branevex.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.a.w;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class MultiViewFocusedDialogFragment extends DialogFragment {

	private AppCompatActivity activity;
	private Drawable backgroundDrawable;
	private View view;

	private List<CircleOverlayProperties> steps;
	AntiSwipableViewPager pager;
	private TutorialPagerAdapter pagerAdapter;
	/**
	 * Replaced by the number of steps in setSteps.
	 */
	int stepCount = 5;

	private TutorialDismissListener dismissedListener;

	/**
	 * setSteps appends to this list without clearing it, so a second call would add pages after
	 * those from the first.
	 */
	List<MultiTutorialFragment> fragments = new ArrayList<>();

	public static MultiViewFocusedDialogFragment newInstance() {
		return new MultiViewFocusedDialogFragment();
	}

	public final MultiViewFocusedDialogFragment setActivity(AppCompatActivity activity) {
		this.activity = activity;
		return this;
	}

	public final MultiViewFocusedDialogFragment setSteps(List<CircleOverlayProperties> properties) {
		this.steps = properties;
		this.stepCount = properties.size();

		new w();

		boolean lastStep = false;

		for (int i = 0; i < properties.size(); i++) {

			// lastStep turns true only at the final index; an empty list creates no pages.
			if (i == properties.size() - 1) {
				lastStep = true;
			}

			MultiTutorialFragment fragment =
					MultiTutorialFragment.newInstance()
							.setStep(properties.get(i))
							.setLastStep(lastStep)
							.setDialog(this);

			fragments.add(fragment);

		}

		return this;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate because onCreateDialog, which uses it, runs afterwards.
		this.backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
		setCancelable(true);
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                   @Nullable Bundle savedInstanceState) {
		this.view = View.inflate(this.getActivity(), R.layout.dialog_multi_tutorial, null);
		this.pager = (AntiSwipableViewPager) view.findViewById(R.id.pager_dialog_multi_tutorial);

		this.pager.disableSwipe(true);

		this.pagerAdapter = new TutorialPagerAdapter(this, getChildFragmentManager());
		// Stored in the pager's field rather than set directly; AntiSwipableViewPager applies it
		// in onAttachedToWindow.
		this.pager.adapter = pagerAdapter;

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_NoActionBar);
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
		// Called on every dismissal, whether through SKIP, FINISH or cancelling the dialog.
		if (this.dismissedListener != null) {
			this.dismissedListener.onTutorialDismissed();
		}
	}

	public final void setDismissedListener(TutorialDismissListener listener) {
		this.dismissedListener = listener;
	}


}
