/*
 * Holds the number and brand-icon views of one card row and fills them for a position in the
 * owning adapter's card list, masking the card id and choosing an icon from the card type.
 */
package com.branevex.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.UserCard;
import com.branevex.whizlib.R;

final class CardViewHolder
{
    private TextView maskedNumber;
    private ImageView cardTypeImage;
    final CardSpinnerAdapter parent;

    public CardViewHolder(CardSpinnerAdapter parent, View view)
    {
        this.parent = parent;
        maskedNumber = (TextView) view.findViewById(R.id.card_masked_number);
        cardTypeImage = (ImageView) view.findViewById(R.id.card_type_image);
    }

    public final void bind(int position)
    {
        UserCard card = parent.cards.get(position);
        // show the first and last 4 digits of the card, masking the rest
        String cardId = card.getId();
        // The id needs at least four characters for both substrings; an id of "4111222233334444"
        // is shown as "4111-XXXX-XXXX-4444".
        String cardIdFirst4Digits = cardId.substring(0, 4);
        String cardIdLast4Digits = cardId.substring(cardId.length() - 4);
        String cardIdDisplay = cardIdFirst4Digits + "-XXXX-XXXX-" + cardIdLast4Digits;
        maskedNumber.setText(cardIdDisplay);

        int imageResourceId = 0;
        String type = "";
        if ("VISA".equalsIgnoreCase(card.getCardType()))
        {
            type = "card_visa";
        }
        else if ("MASTERCARD".equalsIgnoreCase(card.getCardType()))
        {
            type = "card_mastercard";
        }
        // Only VISA and MASTERCARD, matched ignoring case, set a drawable name; when no drawable
        // matches the name, getIdentifier returns 0 and the next line falls back to the
        // unknown-category icon.
        imageResourceId = parent.getContext().getResources().getIdentifier(type, "drawable",
                parent.getContext().getPackageName());
        imageResourceId = imageResourceId == 0 ? R.drawable.icon_lg_cat_unknown : imageResourceId;

        cardTypeImage.setImageResource(imageResourceId);
    }
}
