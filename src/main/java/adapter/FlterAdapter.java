/*
 * Feeds a list with one text row per string in the source array and marks one index as selected by
 * its text colour. The array comes from setSource or refleshDataSource and the index from
 * setSelItem. Only refleshDataSource calls notifyDataSetChanged, so after the other two setters
 * the rows change only on the list's next redraw.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.freemove.R;

import comm.CommHelper;

/**
 * Filter choices; the selected one is drawn in the system colour (red for "F", blue otherwise).
 */
public class FlterAdapter extends BaseAdapter {

	private Context context;
	private String[] source;
	/**
	 * Starts at 0, so the first row is highlighted until setSelItem is called.
	 */
	private int selItem;

	public FlterAdapter(Context context) {
		this.context = context;
	}

	public void setSource(String[] source) {
		this.source = source;
	}

	public void setSelItem(int selItem) {
		this.selItem = selItem;
	}

	public void refleshDataSource(String[] source) {
		this.source = source;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return source == null ? 0 : source.length;
	}

	@Override
	public Object getItem(int position) {
		return source[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_flter, null);
		}
		TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
		tvItem.setText(source[position]);
		int sel = CommHelper.getGender(context).equals("F") ? Color.RED : Color.rgb(0x3d, 0x98, 0xff);
		// The colour is set on every bind because a reused row view may still carry another
		// position's highlight.
		tvItem.setTextColor(position == selItem ? sel : 0xff4d4d4d);
		return convertView;
	}
}
