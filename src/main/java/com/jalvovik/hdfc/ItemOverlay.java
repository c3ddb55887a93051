/*
 * A map overlay of tappable markers; each tap opens a popup showing that marker's title and
 * snippet in a custom font. Markers enter through addItem, which calls populate so the base class
 * re-reads size and createItem. The latest popup is kept in dialog so AddressDialogCloseListener
 * can cancel it.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.jalvovik.model.Model;

import java.util.ArrayList;

public class ItemOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Context context;
	private Model data;
	/**
	 * Replaced on each tap; null until the first one.
	 */
	AddressDialog dialog;

	class AddressDialog extends AlertDialog {
		protected AddressDialog(Context context) {
			super(context);
		}
	}

	/**
	 * onTap reads context, so an overlay that handles taps needs one of the constructors taking a
	 * Context.
	 */
	public ItemOverlay(Drawable marker, Context context) {
		this(marker);
		this.context = context;
	}

	public ItemOverlay(Drawable marker, Context context, Model data) {
		this(marker);
		this.context = context;
		this.data = data;
	}

	public ItemOverlay(Drawable marker) {
		// boundCenterBottom sets the marker's bounds so its bottom center sits on the map point.
		super(boundCenterBottom(marker));
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (items.get(i));
	}

	@Override
	public int size() {
		return (items.size());
	}

	@Override
	protected boolean onTap(int index) {
		// The typeface is loaded from the app's assets on each tap.
		Typeface typeface = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/hlr___.ttf");
		OverlayItem item = items.get(index);

		new AlertDialog.Builder(this.context).create();
		LayoutInflater inflater = LayoutInflater.from(this.context);

		// The layout is inflated without a parent and set as the dialog's whole view with zero
		// spacing on all sides.
		View view = inflater.inflate(R.layout.addressdialog, null);
		dialog = new AddressDialog(this.context);
		dialog.setInverseBackgroundForced(true);
		dialog.setView(view, 0, 0, 0, 0);
		((ImageView) view.findViewById(R.id.exit))
				.setOnClickListener(new AddressDialogCloseListener(this));
		((TextView) view.findViewById(R.id.addtitle)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.addtitle)).setTypeface(typeface);
		((TextView) view.findViewById(R.id.adddetails)).setText(item
				.getSnippet());
		((TextView) view.findViewById(R.id.adddetails)).setTypeface(typeface);
		dialog.show();

		// Returning true marks the tap as handled.
		return (true);
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		// populate must follow each change to items so the overlay refreshes its cached items.
		populate();
	}

}
