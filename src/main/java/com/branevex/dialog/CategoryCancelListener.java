/*
 * Cancel button for the category grid dialog. It only dismisses the dialog and does not read the
 * selected category.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

final class CategoryCancelListener implements
        DialogInterface.OnClickListener {
    final CategoryGridDialogFragment fragment;

    CategoryCancelListener(CategoryGridDialogFragment gridFragment) {
        
            fragment = gridFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
            dialog.dismiss();

    }
}
