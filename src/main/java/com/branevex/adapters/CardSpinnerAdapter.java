/*
 * Supplies spinner rows for a list of saved user cards, building the closed spinner view and its
 * drop-down rows with the same method. A row is inflated only when there is no view to recycle.
 * Each new row gets a CardViewHolder stored as the view's tag, and every call rebinds that holder
 * to the requested position.
 */
package com.branevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.branevex.db.model.UserCard;
import com.branevex.whizlib.R;

import java.util.List;

public final class CardSpinnerAdapter extends ArrayAdapter
{
    /**
     * Package-visible so CardViewHolder.bind can read the card at a position; it is the same list
     * handed to the superclass.
     */
    List<UserCard> cards;
    public CardSpinnerAdapter(Context context, int textViewResourceId,  List<UserCard> cards)
    {
        super(context, textViewResourceId, cards);
        this.cards = cards;
    }

    @Override
    public final int getCount()
    {
        // A null list counts as empty rather than failing.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public final View getDropDownView(int position, View cnvtView, ViewGroup prnt)
    {
        return obtainRowView(position, cnvtView);
    }

    @Override
    public final View getView(int pos, View cnvtView, ViewGroup prnt)
    {
        return obtainRowView(pos, cnvtView);
    }

    // this method gets called for each view in spinner list
    private View obtainRowView(int position, View cnvtView)
    {
        CardViewHolder holder;
        // A null convert view means there is nothing to recycle, so a row is inflated and given a
        // holder; otherwise the holder saved in the tag is reused, which assumes every recycled
        // view was built here.
        if (cnvtView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            cnvtView = inflater.inflate(R.layout.saved_user_card_layout, null);
            holder = new CardViewHolder(this, cnvtView);
            cnvtView.setTag(holder);
        }
        else
        {
            holder = (CardViewHolder) cnvtView.getTag();
        }
        holder.bind(position);
        return cnvtView;
    }
}
