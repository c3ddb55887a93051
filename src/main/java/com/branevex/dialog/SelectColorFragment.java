package com.branevex.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;

/**
 * Colour picker dialog for a new category. The listener is kept apart from the fragment so that
 * the activity can attach it again after a configuration change (setColorListener in onResume,
 * clearColorListener in onPause).
 */
public class SelectColorFragment extends DialogFragment {

    OnColorSelectedListener colorListener;

    public static void showColorPicker(FragmentManager fm, String tag, int color, OnColorSelectedListener listener) {
        SelectColorFragment fragment = new SelectColorFragment();
        Bundle args = new Bundle();
        args.putInt("color", color);
        fragment.setArguments(args);
        fragment.colorListener = listener;
        fragment.show(fm, tag);
    }

    public static void setColorListener(FragmentManager fm, String tag, OnColorSelectedListener listener) {
        SelectColorFragment fragment = (SelectColorFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            fragment.colorListener = listener;
        }
    }

    public static void clearColorListener(FragmentManager fm, String tag) {
        setColorListener(fm, tag, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Select color");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ColorPicker picker = new ColorPicker(getActivity());
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        layout.addView(picker, new LinearLayout.LayoutParams(size, size));
        LinearLayout buttons = new LinearLayout(getActivity());
        Button cancel = new Button(getActivity());
        cancel.setText("CANCEL");
        cancel.setOnClickListener(new SelectColorDismissListener(this));
        Button ok = new Button(getActivity());
        ok.setText("OK");
        ok.setOnClickListener(new SelectColorConfirmListener(this, picker));
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);
        return layout;
    }
}
