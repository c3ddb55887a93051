/*
 * ArrayAdapter that shows each menu label beside the icon at the same index in the list_single row
 * layout. The row count comes from the labels array passed to the superclass, so icons must be at
 * least as long.
 */
package com.jalvovik.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.hdfc.R;

public class TextImageAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	private final String[] labels;
	private final Integer[] icons;

	public TextImageAdapter(Activity context, String[] label, Integer[] image) {
		super(context, R.layout.list_single, label);
		this.activity = context;
		this.labels = label;
		this.icons = image;

	}

	@Override
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call and the recycled view is not reused, so each row is
		// built from scratch.
		View rowView = inflater.inflate(R.layout.list_single, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		txtTitle.setText(labels[position]);
		txtTitle.setTextSize(18);

		imageView.setImageResource(icons[position]);
		return rowView;
	}
}
