/*
 * Sends a test attribution for a referrer string the user types. The send button's click handler
 * reads the text field. An empty value shows an error toast; otherwise the string is passed
 * unchanged to the current tracker's sendTestAttribution, and a 'Sending Attribution' toast
 * appears.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.analytics.TrackerFactory;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public class AttributionTestActivity extends BaseActivity {

    private String TAG = "AttributionTestActivity";

    @Override
    protected void initContentView() {
        setContentView(R.layout.attribution_test);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Send Attribution");
        final EditText referralText = (EditText) findViewById(R.id.referrer_text);
        Button send = (Button) findViewById(R.id.send_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String referrer = referralText.getText().toString();
                // The text is not trimmed, so a referrer made only of spaces counts as non-empty
                // and is sent.
                if (StringUtils.isEmpty(referrer)) {
                    Utils.showErrorToast(context, "Empty Referrer Text", Toast.LENGTH_LONG);
                } else {
                    TrackerFactory.getInstance().getTracker().sendTestAttribution(AttributionTestActivity.this, referrer);
                    Toast.makeText(context, "Sending Attribution", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
