/*
 * Lays out test entries as rows with a check box and text, and sums the scores of the checked
 * entries. Each position's row is built once, kept in rows and returned unchanged later, and the
 * item view type keeps rows out of recycling, so a box keeps its check while scrolling. Each built
 * box is stored in mybox at its position, and getScore adds the score of the list entry at the
 * same index.
 */
package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.freemove.R;

import comm.CommHelper;

import java.util.ArrayList;
import java.util.List;

public class PeriodictestAdapter extends BaseAdapter {

	private Context context;
	private List<bean.Test> list;
	private List<CheckBox> mybox;
	private List<Integer> mlist;
	/** Each entry's row, bound once and shown again for its position. */
	private SparseArray<View> rows = new SparseArray<View>();

	public PeriodictestAdapter(Context context, List<bean.Test> list) {
		this.context = context;
		this.list = list;
		mybox = new ArrayList<CheckBox>();
		mlist = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A row keeps its box and its check, so it is never handed on to another entry.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bean.Test data = list.get(position);
		if (rows.get(position) != null)
			return rows.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_periodictest, null);
		}
		final CheckBox cbTest = (CheckBox) convertView.findViewById(R.id.cb_test);
		TextView tvTest = (TextView) convertView.findViewById(R.id.test);
		tvTest.setText(data.getCont());
		cbTest.setButtonDrawable(R.drawable.bg_test_normal);
		// Gender "M" picks the blue checked drawable; any other value picks bg_test_select.
		final int sel = CommHelper.getGender(context).equals("M") ? R.drawable.check_blue_sel : R.drawable.bg_test_select;
		// The listener only swaps the box image between unchecked and checked drawables; the score
		// is read on demand, not here.
		cbTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbTest.setButtonDrawable(sel);
				} else {
					cbTest.setButtonDrawable(R.drawable.bg_test_normal);
				}
			}
		});
		// One box per position: a re-bound row replaces its box. getScore pairs box i with list
		// entry i.
		if (position < mybox.size()) mybox.set(position, cbTest); else mybox.add(cbTest);
		// Row params are set here because the row is inflated without a parent.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);
		rows.put(position, convertView);
		return convertView;
	}

	class ViewHolder {
		CheckBox cbTest;
	}

	/**
	 * Only boxes built so far are counted, so an entry whose row was never shown adds nothing;
	 * e.g. entries scoring 2 and 3, both checked, give 5.
	 */
	public int getScore() {
		int score = 0;
		for (int i = 0; i < mybox.size(); i++) {
			if (mybox.get(i).isChecked()) {
				score += list.get(i).getScore();
			}
		}
		return score;
	}
}
