package com.lorvibex.videophotobooks.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Follows one or two fingers on a view. The object under the first finger is picked; each move
 * hands the listener where the fingers were and where they are now, and a press held still for
 * the long-press time is handed on as a long press on that object.
 */
public class CustomTouch {

	public interface Listener {
		/** The top-most object at the touch point, or null. */
		Object getObjectAt(PointInfo touchPoint);

		void onMove(Object obj, PointInfo before, PointInfo now);

		void onLongPress(Object obj, PointInfo touchPoint);
	}

	/**
	 * Where the fingers are: the first finger, or the midpoint of two, with their spacing and the
	 * angle in degrees of the line between them (both 0 for one finger).
	 */
	public static class PointInfo {
		private final int mCount;
		private final float mX;
		private final float mY;
		private final float mSpacing;
		private final float mAngle;

		PointInfo(MotionEvent event) {
			mCount = Math.min(event.getPointerCount(), 2);
			float x0 = event.getX(0), y0 = event.getY(0);
			float dx = mCount > 1 ? event.getX(1) - x0 : 0;
			float dy = mCount > 1 ? event.getY(1) - y0 : 0;
			mX = x0 + dx / 2;
			mY = y0 + dy / 2;
			mSpacing = (float) Math.hypot(dx, dy);
			mAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}

		public float getX() {
			return mX;
		}

		public float getY() {
			return mY;
		}

		public float getSpacing() {
			return mSpacing;
		}

		public float getAngle() {
			return mAngle;
		}
	}

	private final View mView;
	private final Listener mListener;
	private final int mTouchSlop;
	private Object mSelected;
	private PointInfo mDown;
	private PointInfo mLast;
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mListener.onLongPress(mSelected, mDown);
		}
	};

	public CustomTouch(View view, Listener listener) {
		mView = view;
		mListener = listener;
		mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		PointInfo now = new PointInfo(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDown = now;
			mSelected = mListener.getObjectAt(now);
			if (mSelected != null) {
				mView.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (now.mCount > 1 || Math.hypot(now.mX - mDown.mX, now.mY - mDown.mY) > mTouchSlop) {
				mView.removeCallbacks(mLongPress);
			}
			// A change in the number of fingers starts a new baseline instead of a jump.
			if (mSelected != null && now.mCount == mLast.mCount) {
				mListener.onMove(mSelected, mLast, now);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mView.removeCallbacks(mLongPress);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mView.removeCallbacks(mLongPress);
			mSelected = null;
			break;
		}
		mLast = now;
		return true;
	}
}
