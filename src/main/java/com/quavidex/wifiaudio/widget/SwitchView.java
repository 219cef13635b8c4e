package com.quavidex.wifiaudio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a rounded track with a round thumb, on at the right. A click asks the
 * OnStateChangedListener to turn it on or off (the listener decides and calls setOpened); without
 * a listener the click turns it over itself. Click listeners run after that.
 */
public class SwitchView extends View {
	private boolean opened;
	private OnStateChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this a tap would not reach performClick.
		setClickable(true);
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// With a listener the state stays as it is until the listener calls setOpened.
		if (listener == null) {
			setOpened(!opened);
		} else if (opened) {
			listener.toggleToOff(this);
		} else {
			listener.toggleToOn(this);
		}
		// The click listeners and the accessibility click event run after the toggle logic.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52x30 dp unless the parent fixes it.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A corner radius of half the height rounds both ends into semicircles.
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(opened ? Color.parseColor("#9ADA2B") : Color.GRAY);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The thumb is 3 px inside the track. Height 60 gives r 30 and a thumb of radius 27,
		// centred at 30 when off and w - 30 when on.
		canvas.drawCircle(opened ? w - r : r, r, r - 3, paint);
	}

	public interface OnStateChangedListener {
		void toggleToOn(SwitchView view);

		void toggleToOff(SwitchView view);
	}
}
