/*
 * Grid adapter for a fixed five top banks. It inflates top_bank_item views and keeps a
 * TopBankViewHolder in each view's tag, so recycled views skip the lookups.
 */
package com.branevex.payments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branevex.whizlib.R;

final class TopBankAdapter extends BaseAdapter {
  final NetBankingHandler handler;

  TopBankAdapter(NetBankingHandler handler) {
    this.handler = handler;
  }

  @Override
  public int getCount() {
    // The count is fixed at 5, so argsTopArray, topBanks and topBanksIcons need at least five
    // entries.
    return 5;
  }

  @Override
  public Object getItem(int position) {
    return (position < 5 ? handler.argsTopArray[position] : null);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    TopBankViewHolder holder = null;
    if (convertView == null) {

      convertView = LayoutInflater.from(handler.activity).
          inflate(R.layout.top_bank_item, null);
      holder = new TopBankViewHolder(handler, convertView);
      convertView.setTag(holder);

    } else {

      // A recycled view already carries its holder, so only rebinding is needed.
      holder = (TopBankViewHolder) convertView.getTag();
    }
    holder.bind(position);
    return convertView;
  }
}
