package com.branevex.tutorial;

/**
 * Told by MultiViewFocusedDialogFragment each time the tutorial dialog is dismissed.
 */
public interface TutorialDismissListener {

	void onTutorialDismissed();

}
