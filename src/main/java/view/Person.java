/*
 * Custom view that always draws a body image scaled to its full height and centred horizontally,
 * then overlays the part image that matches the string last passed to add. add stores the part and
 * invalidates the view, so onDraw repaints with the new overlay. Any string other than the four
 * constants leaves only the body.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.freemove.R;

public class Person extends View {
	public static final String ARM = "arm";
	public static final String HEAD = "head";
	public static final String HELF = "helf";
	public static final String LEG = "leg";
	/**
	 * Starts empty, so only the body is drawn until add is called.
	 */
	private String part = "";
	public Person(Context context) {
		super(context);
		init();
	}
	
	public Person(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Person(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		
		addBitmap(canvas, R.drawable.icon_body);
		if(part.equals(ARM)) {
			addBitmap(canvas, R.drawable.icon_arm);
		}
		if(part.equals(HEAD)) {
			addBitmap(canvas, R.drawable.icon_head);
		}
		if(part.equals(HELF)) {
			addBitmap(canvas, R.drawable.icon_tophalf);
		}
		if(part.equals(LEG)) {
			addBitmap(canvas, R.drawable.icon_leg);
		}
	}
	
	public void add(String part) {
		this.part = part;
		invalidate();
	}
	
	private void addBitmap(Canvas canvas, int res) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
		// The width keeps the bitmap's aspect ratio, using integer maths: a 600x400 view with a
		// 100x200 bitmap gives a scaled width of 200, so left is 200 and right is 400.
		canvas.drawBitmap(bitmap, null, new Rect((getWidth()-bitmap.getWidth()*getHeight()/bitmap.getHeight())/2, 0,
				(getWidth()+bitmap.getWidth()*getHeight()/bitmap.getHeight())/2, getHeight()), new Paint());
	}
}
