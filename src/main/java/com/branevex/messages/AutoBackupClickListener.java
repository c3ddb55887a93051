/*
 * Handles a tap on the auto-backup banner that DisplayMessagesManager.showSummaryBanners adds. It
 * logs a "Touch Auto Backup" event with source "summary", then opens SettingsActivity from the
 * manager's activity.
 */
package com.branevex.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.SettingsActivity;

final class AutoBackupClickListener implements View.OnClickListener {

    final DisplayMessagesManager manager;

    AutoBackupClickListener(DisplayMessagesManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "summary");
        manager.activity.logEvent("Touch Auto Backup", bundle);
        Intent intent = new Intent(manager.activity, SettingsActivity.class);
        manager.activity.startActivity(intent);
    }

}
