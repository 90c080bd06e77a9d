// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: only what the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private View menu, secondary, shown;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (shown != null)
			show(shown);
	}

	/** Moves the activity's content into this view, which takes its place, so menus can show over it. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW ? activity.getWindow().getDecorView()
				: activity.findViewById(android.R.id.content));
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			addView(content, 0);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// attached during a layout pass (a pager's fragment), the moved content is measured on the next one
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}

	public void setMenu(View v) {
		menu = replace(menu, v);
	}

	public void setSecondaryMenu(View v) {
		secondary = replace(secondary, v);
	}

	private View replace(View old, View v) {
		if (old != null) {
			removeView(old);
			if (shown == old)
				shown = null;
		}
		v.setVisibility(View.GONE);
		v.setClickable(true);
		addView(v);
		return v;
	}

	/** The view on the right side: the secondary menu, or in RIGHT mode the menu when no secondary is set. */
	private View rightView() {
		return secondary != null || mode == LEFT ? secondary : menu;
	}

	private void show(View v) {
		if (v == null)
			return;
		if (shown != null && shown != v)
			shown.setVisibility(View.GONE);
		int gravity = v == menu && mode != RIGHT ? Gravity.LEFT : Gravity.RIGHT;
		v.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		v.setVisibility(View.VISIBLE);
		v.bringToFront();
		shown = v;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			show(mode == LEFT ? menu : rightView());
	}

	public void showSecondaryMenu() {
		show(rightView());
	}

	public void showContent() {
		if (shown != null)
			shown.setVisibility(View.GONE);
		shown = null;
	}

	public boolean isMenuShowing() {
		return shown != null;
	}

	public boolean isSecondaryMenuShowing() {
		return shown != null && shown == rightView();
	}
}
