package com.branevex.tutorial;

/**
 * Lets a CircleOverlayView close the tutorial it belongs to, for example when it cannot get
 * memory for its overlay.
 */
public interface TutorialCallback {

	void dismissDialog();

}
