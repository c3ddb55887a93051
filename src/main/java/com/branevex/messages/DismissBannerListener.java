/*
 * Marks a swiped-away banner as dismissed by storing false under the view's tag, used as the
 * preference key, then hides the view. resetBanners sets those keys back to true.
 */
package com.branevex.messages;

import android.view.View;

import com.branevex.Utils;
import com.branevex.views.SwipeDismissCallback;

final class DismissBannerListener implements SwipeDismissCallback {

    final DisplayMessagesManager manager;

    DismissBannerListener(DisplayMessagesManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(View v) {
        Utils.putBoolean(manager.activity, v.getTag().toString(), false);
        v.setVisibility(View.GONE);
    }
}
