package com.branevex.payments;

import android.view.View;

final class NewCardToggleListener implements View.OnClickListener {

    final NewCardHandler handler;

    NewCardToggleListener(NewCardHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        if (this.handler.extraInfoText.getVisibility() == View.GONE) {
            this.handler.extraInfoText.setVisibility(View.VISIBLE);
        } else {
            this.handler.extraInfoText.setVisibility(View.GONE);
        }
    }
}
