/*
 * Button handler for the category grid dialog that only dismisses it, the same as
 * CategoryCancelListener; neither reads selectedCategory.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

final class CategoryDismissListener implements
            DialogInterface.OnClickListener {
        final CategoryGridDialogFragment fragment;

        CategoryDismissListener(CategoryGridDialogFragment gridFragment) {
            
            this.fragment = gridFragment;
            
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            
                dialog.dismiss();

        }
}
