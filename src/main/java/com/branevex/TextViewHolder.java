/*
 * Holds a header row's title view and optional subtitle view so they are found only once per view.
 */
package com.branevex;

import android.widget.TextView;

public final class TextViewHolder {

    TextView text;
    TextView subtitle;
    
    public TextViewHolder() {
    }
}
