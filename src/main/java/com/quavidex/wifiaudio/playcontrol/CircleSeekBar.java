package com.quavidex.wifiaudio.playcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round volume control of the player: a ring from 0 to MAX clockwise from the top, with the
 * part up to the progress drawn lit. Dragging round the ring sets the progress from the angle of
 * the touch; the listener hears each change and the value at release.
 */
public class CircleSeekBar extends View {

	public static final int MAX = 100;

	public interface OnCircleSeekBarChangeListener {
		void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(CircleSeekBar seekBar, int progress);
	}

	private int mProgress = 0;
	private OnCircleSeekBarChangeListener mListener;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setColor(Color.GRAY);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setColor(Color.WHITE);
	}

	public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
		mListener = listener;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	/**
	 * The value is clamped to 0..MAX first. A value equal to the current one neither redraws nor
	 * calls the listener, so the listener hears only real changes.
	 */
	private void setProgress(int progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		if (progress == mProgress) {
			return;
		}
		mProgress = progress;
		invalidate();
		if (mListener != null) {
			mListener.onProgressChanged(this, mProgress, fromUser);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side. The radius loses a whole stroke, so the
		// ring stays inside the view. For example, 120 px gives a 10 px stroke, radius 50 and
		// outer edge 55.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		mTrackPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(mOval, -90, 360, false, mTrackPaint);
		// The sweep is a share of a full turn: a progress of 25 gives 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so it does not take the touch.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_UP:
			setProgress(progressAt(event.getX(), event.getY()), true);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this, mProgress);
			}
			return true;
		default:
			// Other actions, such as cancel, are consumed but change nothing and do not call
			// onStopTrackingTouch.
			return true;
		}
	}

	/** The angle clockwise from the top, as a share of MAX. */
	private int progressAt(float x, float y) {
		// Screen y grows downward, so atan2(dx, -dy) is 0 straight up and grows clockwise. A touch
		// right of the centre gives 90 degrees, which is progress 25.
		double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		if (angle < 0) {
			angle += 360;
		}
		// Just left of the top, 359 degrees rounds to MAX, so the top gives 0 or MAX depending on
		// the side.
		return (int) Math.round(angle / 360 * MAX);
	}
}
