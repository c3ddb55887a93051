package com.branevex.views;

import android.view.View;

/**
 * Told by SwipeDismissTouchListener once its view has been swiped away.
 */
public interface SwipeDismissCallback {

	void onDismiss(View view);

}
