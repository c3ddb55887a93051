// Stand-in for DynamicGrid (askerov) with obfuscated names.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for DynamicGrid's DynamicGridView (obfuscated member names): a GridView whose items
 * can be dragged to another cell once edit mode is started at an item. While the finger moves,
 * the dragged item takes the cell under it (the drag listener is told); lifting the finger is
 * reported to the drop listener.
 */
public class DynamicGridView extends GridView {

	private boolean editModeEnabled = true;
	private boolean firstFixed;
	private boolean lastFixed;
	private boolean editMode;
	private int dragPosition = INVALID_POSITION;
	private q dragListener;
	private s dropListener;
	private r editModeListener;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether edit mode may be started. */
	public void a(boolean editModeEnabled) {
		this.editModeEnabled = editModeEnabled;
	}

	/** Whether the first cell stays in place (it holds the delete target). */
	public void c(boolean firstFixed) {
		this.firstFixed = firstFixed;
	}

	public boolean a() {
		return firstFixed;
	}

	/** Whether the last cell stays in place. */
	public void b(boolean lastFixed) {
		this.lastFixed = lastFixed;
	}

	public boolean b() {
		return lastFixed;
	}

	public void a(q dragListener) {
		this.dragListener = dragListener;
	}

	public void a(s dropListener) {
		this.dropListener = dropListener;
	}

	public void a(r editModeListener) {
		this.editModeListener = editModeListener;
	}

	/** Starts edit mode, dragging the item at position. */
	public void a(int position) {
		if (!editModeEnabled || position == INVALID_POSITION) {
			return;
		}
		editMode = true;
		dragPosition = position;
		if (dragListener != null) {
			dragListener.a(position);
		}
	}

	/** Ends edit mode. */
	public void c() {
		editMode = false;
		dragPosition = INVALID_POSITION;
	}

	/** The shown view of the item with this id, or null. */
	public View a(long itemId) {
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		for (int i = 0; adapter != null && i < getChildCount(); i++) {
			if (first + i < adapter.getCount() && adapter.getItemId(first + i) == itemId) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean fixed(int position) {
		return (firstFixed && position == 0) || (lastFixed && position == getAdapter().getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editMode) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int) event.getX(), (int) event.getY());
				if (target != INVALID_POSITION && target != dragPosition && !fixed(target)
						&& getAdapter() instanceof b) {
					((b) getAdapter()).reorder(dragPosition, target);
					if (dragListener != null) {
						dragListener.a(dragPosition, target);
					}
					dragPosition = target;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dropListener != null) {
					dropListener.a();
				} else {
					c();
				}
				return true;
			default:
				return true;
		}
	}
}
