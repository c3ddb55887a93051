// Stand-in for SwipeMenuListView (baoyz) with obfuscated member names.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

/**
 * Stand-in for SwipeMenuListView: a ListView that opens the swipe menu of a row when the row is
 * swiped left. The menu's buttons are shown as a popup menu at the row; choosing one is reported
 * to the OnMenuItemClickListener with the row position and the button index.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final GestureDetector gestures;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
				if (down == null || vx >= 0 || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				int position = pointToPosition((int) down.getX(), (int) down.getY());
				return position != INVALID_POSITION && openMenu(position);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	private boolean openMenu(final int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (menuCreator == null || row == null) {
			return false;
		}
		final SwipeMenu menu = new SwipeMenu();
		menuCreator.create(menu);
		if (menu.items.isEmpty()) {
			return false;
		}
		PopupMenu popup = new PopupMenu(getContext(), row);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			MenuItem shown = popup.getMenu().add(0, i, i, item.title);
			if (item.icon != 0) {
				shown.setIcon(item.icon);
			}
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem chosen) {
				return menuItemClickListener != null
						&& menuItemClickListener.onMenuItemClick(position, menu, chosen.getItemId());
			}
		});
		popup.show();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestures.onTouchEvent(event)) {
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
