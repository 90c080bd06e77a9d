/*
 * Positions views through their margins and reads their natural size. The setters assume
 * MarginLayoutParams and throw ClassCastException otherwise. The getters measure with UNSPECIFIED
 * specs, so they return the size the view asks for with no parent limit, not the size it was laid
 * out at, and they work before layout.
 */
package helper;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.MarginLayoutParams;

public class WidgetController {

	public static void setLayoutX(View view, int x) {
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		lp.leftMargin = x;
		view.setLayoutParams(lp);
	}

	public static void setLayout(View view, int x, int y) {
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
	}

	public static int getWidth(View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	private static void measure(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
