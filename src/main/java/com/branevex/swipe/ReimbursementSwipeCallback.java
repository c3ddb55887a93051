/*
 * Drives swipe-to-mark on a RecyclerView through ItemTouchHelper: items swipe left or right, and
 * long-press drag is off. During a swipe, onChildDraw moves and fades the item and paints a
 * primary-color strip behind it with a label and a check icon. When the swipe completes, onSwiped
 * passes the item's adapter position to the SwipeListener. The reimbursed flag, fixed at
 * construction, picks the label for every item.
 */
package com.branevex.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.branevex.Utils;
import com.branevex.whizlib.R;

public final class ReimbursementSwipeCallback extends ItemTouchHelper.Callback {
    private final SwipeListener listener;
    private Paint backgroundPaint;
    private Paint textPaint;

    private Bitmap acceptIcon;
    private Context context;
    private boolean reimbursed;

    public ReimbursementSwipeCallback(Context context, SwipeListener swipeListener, boolean reimbursed) {
        this.context = context;
        this.listener = swipeListener;
        this.reimbursed = reimbursed;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // The background is fully opaque and built from three integer color resources, read once
        // here instead of on each frame.
        backgroundPaint.setARGB(255,
                context.getResources().getInteger(R.integer.primary_color_r),
                context.getResources().getInteger(R.integer.primary_color_g),
                context.getResources().getInteger(R.integer.primary_color_b));

        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        // This is 10 scaled pixels, for example 20 px at scaledDensity 2.
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setAntiAlias(true);

        // Decoded once and reused by every draw call.
        acceptIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_accept_light);
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // view type -1 marks items that cannot be swiped
        if (viewHolder.getItemViewType() != -1) {
            // Both swipe directions are allowed and no drag directions.
            return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A move is accepted only between items of the same view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // getAdapterPosition can be RecyclerView.NO_POSITION when the item's data is changing; the
        // listener receives it as is.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }


    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Other action states keep the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            // Alpha falls linearly with distance: a width of 400 and dX of -100 give 0.75. The
            // fade is the same in both directions.
            viewHolder.itemView.setAlpha(alpha);
            // The default drawing is skipped in this branch, so the translation is set here.
            viewHolder.itemView.setTranslationX(dX);

            // A right swipe paints from the item's left edge across dX pixels.
            if (dX > 0) {
                float left = viewHolder.itemView.getLeft();
                float top = viewHolder.itemView.getTop();
                c.drawRect(left, top, left + dX, viewHolder.itemView.getBottom(), backgroundPaint);
                // The label starts 20 dp in and 40 dp down. The icon sits 10 dp down and 35 dp in
                // beside the reimbursed label, or 45 dp in beside the not-reimbursed one.
                if (reimbursed) {
                    c.drawText(context.getString(R.string.reimbursed), left + Utils.convertDpToPixel(context, 20), top + Utils.convertDpToPixel(context, 40), textPaint);
                    c.drawBitmap(acceptIcon, left + Utils.convertDpToPixel(context, 35), top + Utils.convertDpToPixel(context, 10), null);
                } else {
                    c.drawText(context.getString(R.string.not_reimbursed), left + Utils.convertDpToPixel(context, 20), top + Utils.convertDpToPixel(context, 40), textPaint);
                    c.drawBitmap(acceptIcon, left + Utils.convertDpToPixel(context, 45), top + Utils.convertDpToPixel(context, 10), null);
                }

            } else {
                // dX is negative here, so right + dX is the strip's left edge; the label and icon
                // use the same offsets as a right swipe, measured from that edge.
                final float left = viewHolder.itemView.getRight() + dX;
                final float top = viewHolder.itemView.getTop();
                c.drawRect(left, top, viewHolder.itemView.getRight(), viewHolder.itemView.getBottom(), backgroundPaint);
                if (reimbursed) {
                    c.drawText(context.getString(R.string.reimbursed), left + Utils.convertDpToPixel(context, 20), top + Utils.convertDpToPixel(context, 40), textPaint);
                    c.drawBitmap(acceptIcon, left + Utils.convertDpToPixel(context, 35), top + Utils.convertDpToPixel(context, 10), null);
                } else {
                    c.drawText(context.getString(R.string.not_reimbursed), left + Utils.convertDpToPixel(context, 20), top + Utils.convertDpToPixel(context, 40), textPaint);
                    c.drawBitmap(acceptIcon, left + Utils.convertDpToPixel(context, 45), top + Utils.convertDpToPixel(context, 10), null);
                }
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowered, so a view that is returned or recycled is
        // not left faded.
        viewHolder.itemView.setAlpha(1.0f);
    }
}
