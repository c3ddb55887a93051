package com.branevex.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways off the screen. A swipe past half the view's width, or a
 * fast fling, slides it out and then hands it to the callback; a shorter swipe slides it back.
 * Taps are not consumed, so the view's click listener still works.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;
	private final View view;
	private final SwipeDismissCallback callback;
	private int viewWidth = 1;
	private float downX;
	private float downY;
	private boolean swiping;
	private int swipingSlop;
	private VelocityTracker velocityTracker;

	/**
	 * The token is accepted for the callers' form; SwipeDismissCallback is handed only the view.
	 */
	public SwipeDismissTouchListener(View view, Object token, SwipeDismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.view = view;
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view moves while it is swiped, so raw screen coordinates are used.
		event.offsetLocation(view.getTranslationX(), 0);
		if (viewWidth < 2) {
			viewWidth = view.getWidth();
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getRawX();
				downY = event.getRawY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
				return false;
			}
			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					break;
				}
				float deltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				int direction = swipeDirection(deltaX, velocityTracker.getXVelocity(),
						velocityTracker.getYVelocity(), viewWidth, minFlingVelocity, maxFlingVelocity, swiping);
				boolean dismiss = direction != 0;
				boolean dismissRight = direction > 0;
				if (dismiss) {
					view.animate()
							.translationX(dismissRight ? viewWidth : -viewWidth)
							.alpha(0)
							.setDuration(animationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									view.animate().setListener(null);
									callback.onDismiss(view);
									view.setTranslationX(0);
									view.setAlpha(1);
								}
							});
				} else if (swiping) {
					cancelSwipe();
				}
				reset();
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}
				cancelSwipe();
				reset();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null) {
					break;
				}
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					if (!swiping) {
						swiping = true;
						swipingSlop = (deltaX > 0 ? slop : -slop);
						if (view.getParent() != null) {
							view.getParent().requestDisallowInterceptTouchEvent(true);
						}
						// The view's own press and click are cancelled once a swipe starts.
						MotionEvent cancelEvent = MotionEvent.obtain(event);
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL
								| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
						view.onTouchEvent(cancelEvent);
						cancelEvent.recycle();
					}
				}
				if (swiping) {
					view.setTranslationX(deltaX - swipingSlop);
					view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
					return true;
				}
				break;
			}
		}
		return false;
	}

	private void cancelSwipe() {
		view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
	}

	private void reset() {
		velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downY = 0;
		swiping = false;
	}

	/**
	 * The side a released swipe dismisses to: 1 right, -1 left, 0 none. A drag past half the width
	 * dismisses, and so does a fling in the direction of the drag.
	 */
	static int swipeDirection(float deltaX, float velocityX, float velocityY, int viewWidth,
			int minFlingVelocity, int maxFlingVelocity, boolean swiping) {
		if (!swiping) {
			return 0;
		}
		if (Math.abs(deltaX) > viewWidth / 2) {
			return deltaX > 0 ? 1 : -1;
		}
		float absVelocityX = Math.abs(velocityX);
		if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
				&& Math.abs(velocityY) < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
			return velocityX > 0 ? 1 : -1;
		}
		return 0;
	}
}
