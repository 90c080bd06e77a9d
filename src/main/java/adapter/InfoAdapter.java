/*
 * Shows one row per label in names, pairing position i with entry i of values, and passes row taps
 * to the listener only while clicks are switched on. refreshList swaps in a new value list and
 * redraws, while the labels stay fixed.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.freemove.R;

import java.util.List;

import listener.OnMyItemClickListener;

/**
 * Label on the left, value on the right. A null value list shows empty values; the BMI value
 * "NN.NN|(desc)" shows as "NN.NN (desc)".
 */
public class InfoAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;
	private List<String> values;
	private OnMyItemClickListener listener;
	/**
	 * False until setOnClickable(true) is called, so taps are ignored by default.
	 */
	private boolean clickable;

	public InfoAdapter(Context context, List<String> names, List<String> values, OnMyItemClickListener listener) {
		this.context = context;
		this.names = names;
		this.values = values;
		this.listener = listener;
	}

	public void setOnClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void refreshList(List<String> values) {
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count follows names, so a non-null values list needs at least as many entries or
		// getView fails on the missing index.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_info, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);
		tvName.setText(names.get(position));
		String value = values == null ? "" : values.get(position);
		// replace swaps every bar in the value, not just the first.
		tvValue.setText(value.replace("|", " "));
		// A new listener is attached on each bind so that a reused view reports the position it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickable) {
					listener.OnItemClick(position, v);
				}
			}
		});
		return convertView;
	}
}
