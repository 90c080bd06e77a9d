/*
 * Lays out a questionnaire: each TestList becomes a row with a numbered bold title and one check
 * box with text per option, and every option box is collected in one flat list for the caller. A
 * position's row is built once, kept in rows and returned on later calls, and the item view type
 * keeps rows out of recycling, so checks survive scrolling. Boxes are appended to cbs in the order
 * rows are first built, so a caller maps them back to questions through the option counts in
 * getList.
 */
package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Test;
import bean.TestList;

import com.example.freemove.R;

import comm.CommHelper;

import java.util.ArrayList;
import java.util.List;

public class TestAdapter extends BaseAdapter {

	List<TestList> list;
	Context context;
	private List<CheckBox> cbs = new ArrayList<CheckBox>();
	private List<Integer> mlist;
	/** Each question's row, built once and shown again for its position. */
	private SparseArray<View> rows = new SparseArray<View>();

	public TestAdapter(List<TestList> list, Context context) {
		this.list = list;
		this.context = context;
		mlist = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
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
		// A row keeps its question's options and checks, so it is never handed on to another.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TestList testList = list.get(position);
		List<Test> scores = testList.getData();
		// The cached row is returned before convertView or the holder are touched, so a built row
		// is never rebuilt or reset.
		if (rows.get(position) != null)
			return rows.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_test, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// each question's options are built only once
		if (!mlist.contains(position)) {
			mlist.add(position);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			// Numbering is one-based, so position 0 shows "1、" before its title.
			holder.tvTitle.setText((position + 1) + "、" + testList.getTitle());
			holder.tvTitle.getPaint().setFakeBoldText(true);
			holder.tvTitle.setTextColor(0xff4d4d4d);
			holder.tvTitle.setTextSize(15);
			int picid;
			// "F" picks bg_test_select for checked boxes; any other value picks the blue drawable.
			if (CommHelper.getGender(context).equals("F")) {
				picid = R.drawable.bg_test_select;
			} else {
				picid = R.drawable.check_blue_sel;
			}
			final int pics[] = { R.drawable.bg_test_normal, picid };
			holder.Layout_group = (LinearLayout) convertView.findViewById(R.id.Layout_group);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Option text sits 10 pixels right of its box, the two forming one full-width
			// horizontal line per option.
			params.setMargins(10, 0, 0, 0);
			android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < scores.size(); i++) {
				final Test test = scores.get(i);
				LinearLayout layout = new LinearLayout(context);
				layout.setLayoutParams(layoutparams);
				final CheckBox cb = new CheckBox(context);
				cb.setButtonDrawable(pics[0]);
				// The listener only swaps the box image between the two drawables in pics; answers
				// are read later from the boxes themselves.
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb.setButtonDrawable(pics[1]);
						} else {
							cb.setButtonDrawable(pics[0]);
						}
					}
				});
				TextView textView = new TextView(context);
				textView.setLayoutParams(params);
				textView.setTextColor(0xff4d4d4d);
				textView.setLineSpacing(15, 1);
				textView.setTextSize(15);
				textView.setText(test.getCont());
				layout.addView(cb);
				layout.addView(textView);
				holder.Layout_group.addView(layout);
				// E.g. a first question with 3 options and a second with 2, built in that order,
				// fill cbs indexes 0 to 2 and then 3 to 4.
				cbs.add(cb);
			}
			rows.put(position, convertView);
			return convertView;
		}
		return convertView;

	}

	/**
	 * Returns the live list, not a copy, so it grows as more rows are built.
	 */
	public List<CheckBox> getCbks() {
		return cbs;
	}

	public List<TestList> getList() {
		return list;
	}

	class ViewHolder {
		TextView tvTitle;
		LinearLayout Layout_group;
	}
}
