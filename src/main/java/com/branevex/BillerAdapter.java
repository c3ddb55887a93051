/*
 * Shows each Biller of a list as a spinner row and a drop-down row through one shared builder,
 * reusing the add_bank_item layout and its bank_name and bank_icon views. The icon is a bundled
 * drawable named after the biller if one exists, else the biller's http logo through the shared
 * ImageLoader, and otherwise the biller_unknown drawable.
 */
package com.branevex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.Biller;
import com.branevex.whizlib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class BillerAdapter extends ArrayAdapter<Biller> {

  private List<Biller> billers;

  private BaseActivity activity;

  private LayoutInflater inflater;

  public BillerAdapter(BaseActivity activity, int R_layout_id, List<Biller> billers) {
    super(activity, R_layout_id, billers);
    this.billers = billers;
    this.activity = activity;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getDropDownView(int i, View view, ViewGroup parent) {
    return buildView(i, view, parent);
  }

  @Override
  public final int getCount() {
    return (billers == null) ? 0 : billers.size();
  }

  @Override
  public final View getView(int i, View view, ViewGroup parent) {
    return buildView(i, view, parent);
  }

  private View buildView(int i, View view, ViewGroup parent) {

    // With a null or empty list the passed view comes back unchanged and may be null.
    if (billers != null && billers.size() > 0) {

      if (view == null) {
        view = inflater.inflate(R.layout.add_bank_item, parent, false);
      }

      Biller biller = billers.get(i);

      TextView bankNameTextView = (TextView) view.findViewById(R.id.bank_name);
      ImageView bankIconImageView = (ImageView) view.findViewById(R.id.bank_icon);
      bankNameTextView.setText(biller != null ? biller.getName() : null);

      if (biller != null) {
        String formattedBankName = null;
        if (biller.getName() != null) {
          // Each run of characters outside a-z and 0-9 becomes one underscore after lowercasing,
          // so "Power & Gas" is looked up as the drawable "biller_power_gas".
          formattedBankName = biller.getName().toLowerCase().replaceAll("[^a-z0-9]+", "_");
        }
        String iconName = (formattedBankName != null) ? ("biller_" + formattedBankName) : "";
        Resources resources = activity.getResources();
        // A result of 0 means no such drawable, including for the empty name used when the biller
        // has no name.
        int resourceId = resources.getIdentifier(iconName, "drawable", activity.getPackageName());
        if (resourceId > 0) {
          bankIconImageView.setImageResource(resourceId);
        } else {
          String logoURI = biller.getLogo();
          if (logoURI != null && logoURI.startsWith("http")) {
            ImageLoader.getInstance().displayImage(logoURI, bankIconImageView, Utils.BILLER_IMAGE_OPTIONS);
          } else {
            // Setting the fallback on every miss keeps a recycled row from keeping an earlier
            // biller's icon.
            bankIconImageView.setImageResource(R.drawable.biller_unknown);
          }

        }

      } else {
        bankIconImageView.setImageResource(R.drawable.biller_unknown);
      }

    }

    return view;
  }
}
