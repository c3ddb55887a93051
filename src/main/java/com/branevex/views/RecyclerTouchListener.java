package com.branevex.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe rows of a RecyclerView sideways to dismiss them. Only rows the callback
 * allows can be swiped; a swipe past half the row's width, or a fast fling, slides the row out and
 * then reports its position. Swiping is paused while the list is being dragged.
 */
public class RecyclerTouchListener implements View.OnTouchListener {

	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;
	private final RecyclerView recyclerView;
	private final SelectionModeCallback callback;
	private int viewWidth = 1;
	private float downX;
	private float downY;
	private boolean swiping;
	private int swipingSlop;
	private VelocityTracker velocityTracker;
	private int downPosition;
	private View downView;
	private boolean paused;

	public RecyclerTouchListener(RecyclerView recyclerView, SelectionModeCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.recyclerView = recyclerView;
		this.callback = callback;
	}

	/**
	 * To be added to the same RecyclerView, so that a drag of the list does not start a swipe.
	 */
	public final RecyclerView.OnScrollListener getScrollListener() {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (viewWidth < 2) {
			viewWidth = recyclerView.getWidth();
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (paused) {
					return false;
				}
				View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
				if (child != null) {
					int position = recyclerView.getChildAdapterPosition(child);
					if (position != RecyclerView.NO_POSITION && callback.canDismiss(position)) {
						downView = child;
						downPosition = position;
						downX = event.getRawX();
						downY = event.getRawY();
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(event);
					}
				}
				return false;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}
				if (downView != null && swiping) {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				reset();
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					break;
				}
				float deltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				int direction = SwipeDismissTouchListener.swipeDirection(deltaX, velocityTracker.getXVelocity(),
						velocityTracker.getYVelocity(), viewWidth, minFlingVelocity, maxFlingVelocity, swiping);
				boolean dismiss = direction != 0;
				boolean dismissRight = direction > 0;
				if (dismiss && downPosition != RecyclerView.NO_POSITION) {
					final View dismissView = downView;
					final int dismissPosition = downPosition;
					dismissView.animate()
							.translationX(dismissRight ? viewWidth : -viewWidth)
							.alpha(0)
							.setDuration(animationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									dismissView.animate().setListener(null);
									callback.onDismiss(new int[] { dismissPosition });
									// The row view is recycled for other items, so it is put back.
									dismissView.setTranslationX(0);
									dismissView.setAlpha(1);
								}
							});
				} else if (swiping) {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				reset();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || paused) {
					break;
				}
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					swipingSlop = (deltaX > 0 ? slop : -slop);
					recyclerView.requestDisallowInterceptTouchEvent(true);
					// The list's own scroll and press handling are cancelled once a swipe starts.
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL
							| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					recyclerView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (swiping) {
					downView.setTranslationX(deltaX - swipingSlop);
					downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
					return true;
				}
				break;
			}
		}
		return false;
	}

	private void reset() {
		velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = RecyclerView.NO_POSITION;
		swiping = false;
	}

}
