/*
 * The listener hooks the show event because the AlertDialog's buttons exist by the time it
 * appears; CategoryItemClickListener turns the button back on at the first tap.
 */
package com.branevex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

final class CategoryShowListener implements DialogInterface.OnShowListener {
        final CategoryGridDialogFragment fragment;

        CategoryShowListener(CategoryGridDialogFragment gridFragment) {
             fragment = gridFragment;
        }

        // disable the button until an item is clicked
        @Override
        public final void onShow(DialogInterface arg0) {
            fragment.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
        }
}
