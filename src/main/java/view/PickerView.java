/*
 * A drag moves offset, the pixel shift of every row, and onTouchEvent turns each half row of drag
 * into a change of selected. onDraw places rows step() apart around the centre, shifted by offset.
 * select resets offset and reports; it is used by setSelected and at the end of a drag that
 * changed the item, while setData reports by its own rule.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the selected text is drawn large in the centre, its neighbours smaller and
 * fainter. A selection by setSelected or a drag, or new data replacing the shown item, is reported
 * through onSelect.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Vertical pixel shift of all rows during a drag; positive moves them down. It is kept within
	 * half a step.
	 */
	private float offset;
	private float lastY;
	/**
	 * Index at ACTION_DOWN, so a drag reports only when it ends on a different item.
	 */
	private int downSelected;
	private float mSize;
	private float otherSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 20 and 16 dp in pixels: at density 2 they are 40 and 32 px.
		mSize = 20 * density;
		otherSize = 16 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xff333333);
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Null counts as empty. The middle item is selected; it is reported when it replaces another
	 * shown item, not when it fills an empty wheel (the caller selects then).
	 */
	public void setData(List<String> datas) {
		String shown = data.isEmpty() ? null : data.get(selected);
		// The list is kept, not copied, so the caller's later changes show on the wheel. The
		// middle is size / 2: 5 items select index 2, 4 items select 2, 1 item selects 0.
		data = datas == null ? new ArrayList<String>() : datas;
		offset = 0;
		selected = data.size() / 2;
		invalidate();
		if (shown != null && !data.isEmpty() && !shown.equals(data.get(selected)) && listener != null) {
			listener.onSelect(data.get(selected));
		}
	}

	public void setSelected(String text) {
		// A text that is absent gives -1, which the range check ignores; with duplicates the first
		// one wins. Selecting the current item still reports it.
		setSelected(data.indexOf(text));
	}

	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			select(index);
		}
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setMSize(int size) {
		mSize = size;
		// requestLayout is needed because the measured height depends on step(), which follows
		// mSize; otherSize needs only a redraw. Both setters take pixels, not dp.
		requestLayout();
		invalidate();
	}

	public void setOtherSize(int size) {
		otherSize = size;
		invalidate();
	}

	private void select(int index) {
		selected = index;
		offset = 0;
		invalidate();
		if (listener != null) {
			listener.onSelect(data.get(selected));
		}
	}

	private float step() {
		// Row spacing: an mSize of 40 px gives 56 px, and a wanted height of five rows, 280 px.
		return mSize * 1.4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (step() * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float step = step();
		int alpha = paint.getAlpha();
		// Two rows beyond the half height keep rows that slide in from the edges drawn: a half
		// height of 140 with step 56 draws rows -4 to 4.
		int rows = (int) (cy / step) + 2;
		for (int i = -rows; i <= rows; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = cy + i * step + offset;
			float d = Math.abs(y - cy);
			// Text shrinks linearly from mSize at the centre to otherSize one step away, and alpha
			// fades to zero at cy + step. The base alpha is restored after the loop so the fade
			// does not compound between frames.
			paint.setTextSize(d >= step ? otherSize : mSize - (mSize - otherSize) * d / step);
			paint.setAlpha((int) (alpha * Math.max(0, 1 - d / (cy + step))));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(index), cx, y - (fm.ascent + fm.descent) / 2, paint);
		}
		paint.setAlpha(alpha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		float step = step();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			downSelected = selected;
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Each half step of drag moves the selection by one item: at step 56, a drag of +70
			// selects the previous item and leaves offset 14. At the first or last item the loops
			// stop and the clamp holds the rows at half a step, so any long drag ends on that
			// item.
			while (offset > step / 2 && selected > 0) {
				selected--;
				offset -= step;
			}
			while (offset < -step / 2 && selected < data.size() - 1) {
				selected++;
				offset += step;
			}
			offset = Math.max(-step / 2, Math.min(step / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selected != downSelected) {
				select(selected);
			} else {
				offset = 0;
				invalidate();
			}
			break;
		}
		// Consuming every event after a down keeps the move and up events coming.
		return true;
	}
}
