/*
 * Handles a tap in the category grid. It enables the OK button that CategoryShowListener disabled
 * on show, records the tapped Category on the fragment, and moves the grey highlight from the
 * previously tapped cell to this one.
 */
package com.branevex.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.Category;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryGridDialogFragment fragment;

    CategoryItemClickListener(CategoryGridDialogFragment categoryGridDialogFragment) {
        fragment = categoryGridDialogFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {

        // enable the ok button now
        fragment.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
        Category selected = (Category) fragment.categoryAdapter.getItem(position);
        fragment.selectedCategory = selected;

        // On the first tap there is no earlier cell, so nothing is cleared.
        if (fragment.selectedView != null)
            fragment.selectedView.setBackgroundColor(Color.TRANSPARENT);

        // change background of selected item
        fragment.selectedView = view;

        fragment.selectedView.setBackgroundColor(Color.parseColor("#D8D8D8"));
        // The adapter is told the selected position as well as the view being coloured directly.
        fragment.categoryAdapter.setSelectedPosition(position);
    }
}
