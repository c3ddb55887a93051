/*
 * Shows stored attribution status values in four rows, each a label and a date text view. onCreate
 * binds the eight TextViews once, and onResume calls showAttributionData each time, so the screen
 * shows the values stored at the moment it comes back into view. Every value is read through Utils
 * by key, with a default for anything not stored.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public class AttributionStatusActivity extends BaseActivity {
    private String TAG = "AttributionStatusActivity";
    private TextView existingUserPing;
    private TextView attributionStatus;
    private TextView userQualityStatus;
    private TextView registrationStatus;
    private TextView existingUserPingDate;
    private TextView attributionStatusDate;
    private TextView userQualityStatusDate;
    private TextView registrationStatusDate;

    @Override
    protected void initContentView() {
        setContentView(R.layout.attribution_status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MAT Attribution");
        existingUserPing = (TextView) findViewById(R.id.existing_user_ping);
        attributionStatus = (TextView) findViewById(R.id.attribution_status);
        userQualityStatus = (TextView) findViewById(R.id.user_quality_status);
        registrationStatus = (TextView) findViewById(R.id.registration_status);
        existingUserPingDate = (TextView) findViewById(R.id.existing_user_ping_date);
        attributionStatusDate = (TextView) findViewById(R.id.attribution_status_date);
        userQualityStatusDate = (TextView) findViewById(R.id.user_quality_status_date);
        registrationStatusDate = (TextView) findViewById(R.id.registration_status_date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAttributionData();
    }

    private void showAttributionData() {
        // Defaults are new user, count 0, the ping text 'Last Ping: N/A', and null for each date,
        // which is shown as 'Not SENT'.
        boolean isExistingUser = Utils.getBoolean(this, "existing_user", false);
        int attributionCount = Utils.getInt(this, "mat_attr_count", 0);
        String pingDate = Utils.getString(this, "last_ping_date", "Last Ping: N/A");
        String matAttributionDate = Utils.getString(this, "mat_attr_date", null);
        String matRegistrationDate = Utils.getString(this, "mat_reg_date", null);
        String matUserQualityDate = Utils.getString(this, "mat_uq_date", null);

        if (isExistingUser) {
            existingUserPing.setText("Existing User");
        } else {
            existingUserPing.setText("New User");
        }
        // The stored ping text is shown as is, without formatting.
        existingUserPingDate.setText(pingDate);
        // The count is appended in brackets whenever it is above zero, whether or not a date was
        // stored: count 3 gives 'MAT Attribution[3]', and count 0 leaves the plain label.
        String attrStatus = "MAT Attribution";
        if (StringUtils.isNotEmpty(matAttributionDate)) {
            if (attributionCount > 0) {
                attrStatus += "[" + attributionCount + "]";
            }
            attributionStatusDate.setText(matAttributionDate);
        } else {
            if (attributionCount > 0) {
                attrStatus += "[" + attributionCount + "]";
            }
            attributionStatusDate.setText("Not SENT");
        }
        attributionStatus.setText(attrStatus);
        registrationStatus.setText("Registration Event");
        // The registration and user quality rows follow the same rule: a non-empty stored date is
        // shown, otherwise 'Not SENT'.
        if (StringUtils.isNotEmpty(matRegistrationDate)) {
            registrationStatusDate.setText(matRegistrationDate);
        } else {
            registrationStatusDate.setText("Not SENT");
        }
        userQualityStatus.setText("User Quality Event");
        if (StringUtils.isNotEmpty(matUserQualityDate)) {
            userQualityStatusDate.setText(matUserQualityDate);
        } else {
            userQualityStatusDate.setText("Not SENT");
        }
    }
}
