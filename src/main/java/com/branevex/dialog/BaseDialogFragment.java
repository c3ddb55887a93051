package com.branevex.dialog;

import android.support.v4.app.DialogFragment;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;

/**
 * Dialog that loads its data off the UI thread (BaseDialogLoadTask) once it is shown.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    BaseDialogLoadTask loadTask;

    @Override
    public void onStart() {
        super.onStart();
        if (shouldLoadData() && loadTask == null) {
            loadTask = new BaseDialogLoadTask(this);
            loadTask.execute();
        }
    }

    protected ConnectionSource getConnectionSource() {
        return ((BaseActivity) getActivity()).getConnection();
    }

    protected boolean shouldLoadData() {
        return false;
    }

    protected void loadData() {
    }

    public void onDataLoaded() {
    }
}
