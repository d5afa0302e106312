package com.melronix.timeroffsleep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Arc-shaped seek bar for the minutes on the main screen. The track runs clockwise from the lower
 * left to the lower right, the progress is drawn over it with a thumb at its end, and a drag on it
 * sets the progress from 0 to 100 by the angle of the touch.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	private static final int MAX = 100;
	// Canvas degrees: 0 is three o'clock and angles grow clockwise.
	private static final float START_ANGLE = 120;
	private static final float SWEEP_ANGLE = 300;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private int progress;
	private OnSeekArcChangeListener listener;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4 * density);
		arcPaint.setColor(0xFFBDBDBD);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(8 * density);
		progressPaint.setColor(0xFF1E88E5);
		thumbPaint.setColor(0xFF1E88E5);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		listener = l;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(MAX, value));
		if (listener != null) listener.onProgressChanged(this, progress, fromUser);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f;
		arcRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float sweep = SWEEP_ANGLE * progress / MAX;
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
		double end = Math.toRadians(START_ANGLE + sweep);
		float radius = arcRect.width() / 2;
		canvas.drawCircle(arcRect.centerX() + radius * (float) Math.cos(end),
				arcRect.centerY() + radius * (float) Math.sin(end), progressPaint.getStrokeWidth() * 1.5f, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) listener.onStartTrackingTouch(this);
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	private void updateOnTouch(MotionEvent event) {
		double angle = Math.toDegrees(Math.atan2(event.getY() - arcRect.centerY(), event.getX() - arcRect.centerX()));
		double fromStart = (angle - START_ANGLE + 720) % 360;
		// A touch in the gap between the two ends of the arc leaves the progress as it is.
		if (fromStart <= SWEEP_ANGLE) updateProgress((int) Math.round(fromStart * MAX / SWEEP_ANGLE), true);
	}
}
