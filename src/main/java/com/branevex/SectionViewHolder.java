/*
 * Caches a section header's title, subtitle and range text views.
 */
package com.branevex;

import android.widget.TextView;

public final class SectionViewHolder {
	TextView title;
	TextView subtitle;
	TextView range;
}
