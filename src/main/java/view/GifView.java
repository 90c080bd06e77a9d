/*
 * Playback is tracked by two values: start, the uptime at which movie position 0 fell, and time,
 * the position last drawn. onDraw derives time from start while playing and keeps invalidating
 * itself, and the loop stops once paused.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a Movie (decoded GIF) scaled to fit and centred; paused, it keeps showing the frame it
 * stopped on and resumes from there.
 */
public class GifView extends View {

	private Movie movie;
	private boolean paused;
	private long start;
	private int time;

	public GifView(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		time = 0;
		start = SystemClock.uptimeMillis();
		invalidate();
	}

	public void setPaused(boolean paused) {
		if (this.paused && !paused) {
			// Paused at time 700 and resumed at uptime 10000, start becomes 9300, so a draw at
			// 10050 shows position 750.
			start = SystemClock.uptimeMillis() - time;
		}
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		if (!paused) {
			// A movie reporting no duration loops over 1000 ms, which also keeps the modulo from
			// dividing by zero.
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			time = (int) ((SystemClock.uptimeMillis() - start) % duration);
		}
		movie.setTime(time);
		// Fit and centre: a 300 by 200 view with a 100 by 100 movie scales by 2 and shifts 50 px
		// right.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused) {
			invalidate();
		}
	}
}
