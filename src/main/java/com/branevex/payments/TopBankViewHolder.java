/*
 * Holds a grid cell's name and icon views and fills them from the handler's top bank arrays by
 * position.
 */
package com.branevex.payments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

final class TopBankViewHolder {
  final NetBankingHandler handler;
  private TextView nameView;
  private ImageView imageView;

  private View itemView;

  TopBankViewHolder(NetBankingHandler handler, View itemView) {
    this.handler = handler;
    this.nameView = (TextView) itemView.findViewById(R.id.top_bank_name);
    this.imageView = (ImageView) itemView.findViewById(R.id.top_bank_img);
    this.itemView = itemView;
  }

  final void bind(int position) {
    // Positions 5 and above leave the views untouched.
    if (position < 5) {

      nameView.setText(handler.topBanks[position]);
      // The icon is looked up by drawable name at runtime. getIdentifier returns 0 when no such
      // drawable exists, and the next line then substitutes the unknown-category icon.
      int imgResId = handler.activity.getResources().
          getIdentifier(handler.topBanksIcons[position],
              "drawable",
              handler.activity.getPackageName());

      imgResId = imgResId == 0 ? R.drawable.icon_lg_cat_unknown : imgResId;
      imageView.setImageResource(imgResId);
    }
  }
}
