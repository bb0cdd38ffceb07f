package com.melrinor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.StartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Track flight: the finger draws a path; when it lifts, the flight screen's track ball moves along
 * it, each segment taking its length in pixels times Translate_Time milliseconds. While the ball
 * moves, the track values steer toward the current segment's direction.
 */
public class MyTrackView extends View {

	// Milliseconds per pixel of path; the speed levels set 2.3 to 11.5.
	public static double Translate_Time = 2.3;

	// Points closer than this to the last one are not added to the path.
	private static final float MIN_SEGMENT = 10;

	private final List<PointF> points = new ArrayList<PointF>();
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ImageView ball;
	// Read by the send loop on its timer thread.
	private volatile int trackValueX = 128, trackValueY = 128;

	public MyTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				endAnimer();
				points.add(new PointF(x, y));
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				PointF last = points.get(points.size() - 1);
				if (Math.hypot(x - last.x, y - last.y) >= MIN_SEGMENT) {
					points.add(new PointF(x, y));
					path.lineTo(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (points.size() > 1) {
					ball = MainActivity.ipId == 1 ? IjkStartActivity.trackball : StartActivity.trackball;
					PointF start = points.get(0);
					ball.setX(start.x - ball.getLayoutParams().width / 2f);
					ball.setY(start.y - ball.getLayoutParams().height / 2f);
					ball.setVisibility(View.VISIBLE);
					moveSegment(1);
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	// Moves the ball to points[index], then on to the next point; past the last one it stops.
	private void moveSegment(final int index) {
		if (index >= points.size()) {
			endAnimer();
			return;
		}
		PointF from = points.get(index - 1), to = points.get(index);
		float dx = to.x - from.x, dy = to.y - from.y;
		double length = Math.hypot(dx, dy);
		// Right and up raise the values; screen y grows downward.
		trackValueX = 128 + (int) Math.round(127 * dx / length);
		trackValueY = 128 + (int) Math.round(-127 * dy / length);
		ball.animate().x(to.x - ball.getLayoutParams().width / 2f).y(to.y - ball.getLayoutParams().height / 2f)
				.setDuration(Math.round(length * Translate_Time)).setInterpolator(new LinearInterpolator())
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						moveSegment(index + 1);
					}
				});
	}

	/**
	 * Stops and hides the ball, clears the path and centres both track values.
	 */
	public void endAnimer() {
		if (ball != null) {
			ball.animate().cancel();
			ball.setVisibility(View.GONE);
		}
		points.clear();
		path.reset();
		trackValueX = 128;
		trackValueY = 128;
		invalidate();
	}

	public int getTrackValueX() {
		return trackValueX;
	}

	public int getTrackValueY() {
		return trackValueY;
	}
}
