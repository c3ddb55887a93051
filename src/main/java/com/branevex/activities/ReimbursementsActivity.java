/*
 * Hosts a ReimbursementTransactionFragment and switches between a reimbursable view and a
 * reimbursed view through the two listener interfaces registered with the setters. Showing the
 * reimbursed view restores the toolbar's saved elevation, and Back from it returns to the
 * reimbursable view with the toolbar flattened to 0. Once the options menu is created, a posted
 * runnable grabs the "reimbursed" menu view and messages TutorialHandler. TutorialHandler then
 * calls fillUpTutorialScreens, which adds an overlay for that view and shows the tutorial dialog
 * on the first load.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.View;

import com.branevex.fragments.ReimbursementTransactionFragment;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.OverlayPosition;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class ReimbursementsActivity extends BaseActivity {

    private static final String PAGE_TITLE = "Reimbursements";

    private ReimbursementTransactionFragment fragment;
    private OnShowReimbursedListener reimbursedListener;
    private OnShowReimbursableListener reimbursableListener;
    /**
     * Toolbar elevation saved in onCreate on API 21 and above, restored when the reimbursed view
     * is shown.
     */
    private float defaultToolbarElevation;
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    private CircleOverlayProperties navSettingsOverlay;
    View navSettingsIcon;
    private FloatingActionButton fabAdd;

    /**
     * Tutorial steps; each fillUpTutorialScreens call that finds the menu view appends one overlay
     * to this list.
     */
    private List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();

    /**
     * Runs on the main looper, and every message it gets ends in fillUpTutorialScreens.
     */
    Handler mTutorialWaiter = new TutorialHandler(this, Looper.getMainLooper());

    private BroadcastReceiver mAddTxnBroadcastReceiver = new AddTxnReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(PAGE_TITLE);
        fragment = new ReimbursementTransactionFragment();
        // The fragment reference is kept so fillUpTutorialScreens can take its addButton.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_layout, fragment).commit();
        // Elevation exists only from API 21; the reimbursable view starts flat, with no toolbar
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultToolbarElevation = getToolbar().getElevation();
            getToolbar().setElevation(0);
        }

    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.transactions_reimbusements);
    }

    @Override
    public String getScreenName() {
        return PAGE_TITLE;
    }

    @Override
    protected boolean onShowReimbursed() {
        // Reports the event as handled even when no listener is registered; the elevation is
        // restored only when a listener switches the view.
        if (reimbursedListener != null) {
            reimbursedListener.onShowReimbursed();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getToolbar().setElevation(defaultToolbarElevation);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The action bar title "Reimbursed", compared ignoring case, marks the reimbursed view.
        // Back then returns to the reimbursable view instead of leaving the screen.
        if (getSupportActionBar().getTitle().toString().equalsIgnoreCase("Reimbursed")) {
            if (reimbursableListener != null) {
                reimbursableListener.onShowReimbursable();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getToolbar().setElevation(0);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Add Reimbursement Transaction
     */
    @Override
    public void addTxn(View view) {
        // Opens the add-transaction screen, tagging this screen's name as the source.
        Intent addReimbursementTransaction = new Intent(context, AddNeoTransactionActivity.class);
        addReimbursementTransaction.putExtra("source", getScreenName());
        startActivity(addReimbursementTransaction);
    }

    public void setShowReimbursedListener(OnShowReimbursedListener listener) {
        reimbursedListener = listener;
    }

    public void setShowReimbursableListener(OnShowReimbursableListener listener) {
        reimbursableListener = listener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Posting defers the lookup until this method and the menu setup it returns to have
        // finished, so the menu item's view can be found.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                navSettingsIcon = findViewById(R.id.reimbursed);
                mTutorialWaiter.sendEmptyMessage(0);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    final void fillUpTutorialScreens(final boolean isFirstTimeLoad) {

        // The add button comes from the fragment on first use. It must exist by then, since its
        // size and position are read next.
        if (fabAdd == null && fragment != null && fragment.addButton != null) {
            fabAdd = fragment.addButton;
        }
        float cx = fabAdd.getWidth(), cy = fabAdd.getHeight(), cxPos = fabAdd.getX(), cyPos = fabAdd.getY();

        if (navSettingsIcon != null) {
            int[] location = new int[2];
            navSettingsIcon.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // The overlay centre is the icon's horizontal middle at its top edge on screen. For
            // example, an icon at (900, 60) that is 96 wide gives (948, 60).
            float navCx = navSettingsIcon.getWidth(), navCy = navSettingsIcon.getHeight(), navCxPos = ((float) x + navCx / 2f), navCyPos = (float) y;
            navSettingsOverlay = new CircleOverlayProperties(navCxPos, navCyPos, navCx, navCy, Color.parseColor("#D9000000"), "Reimbursed", 50, OverlayPosition.TOOLBAR_ACTION);
            mCircleOverlayProperties.add(navSettingsOverlay);
        }
        showMeSomeTutorial(isFirstTimeLoad);

    }

    private void showMeSomeTutorial(boolean check) {

        // The dialog is built and shown at most once per activity instance, and only when called
        // with true.
        if (multiViewFocusedDialogFragment == null && check) {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment
                    .newInstance()
                    .setActivity(this)
                    .setSteps(mCircleOverlayProperties);

            multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");

        }

    }

    /**
     * Registered through the setters; the activity calls these to switch views.
     */
    public interface OnShowReimbursableListener {
        public void onShowReimbursable();
    }

    public interface OnShowReimbursedListener {
        public void onShowReimbursed();
    }

}
