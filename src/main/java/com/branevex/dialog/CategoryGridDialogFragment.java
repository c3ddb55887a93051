package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.CategoryAdapter;
import com.branevex.db.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the categories; OK stays disabled until one is picked (CategoryShowListener,
 * CategoryItemClickListener).
 */
public class CategoryGridDialogFragment extends DialogFragment {

    AlertDialog dialog;

    CategoryAdapter categoryAdapter;

    Category selectedCategory;

    View selectedView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Category> categories = new ArrayList<Category>();
        try {
            categories = DaoFactory.getCategoryDao(((BaseActivity) getActivity()).getConnection()).queryForAll();
        } catch (Exception e) {
            Log.e("CategoryGridDialog", "error loading categories", e);
        }
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(categoryAdapter);
        grid.setOnItemClickListener(new CategoryItemClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select category");
        builder.setView(grid);
        builder.setPositiveButton("OK", new CategoryDismissListener(this));
        builder.setNegativeButton("CANCEL", new CategoryCancelListener(this));
        dialog = builder.create();
        dialog.setOnShowListener(new CategoryShowListener(this));
        return dialog;
    }
}
