/*
 * Builds menu rows from two parallel lists, drawable ids in images and titles in contents, and
 * reports each row tap to the listener with its position. The row count follows contents, so
 * images needs at least as many entries.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.freemove.R;

import java.util.List;

import listener.OnMyItemClickListener;

/**
 * Icon and title rows; a row tap goes to the listener with the row position.
 */
public class MineAdapter extends BaseAdapter {

	private Context context;
	private List<String> contents;
	private List<Integer> images;
	private OnMyItemClickListener listener;

	public MineAdapter(Context context, List<String> contents, List<Integer> images, OnMyItemClickListener listener) {
		this.context = context;
		this.contents = contents;
		this.images = images;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mine, null);
		}
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		ivIcon.setImageResource(images.get(position));
		tvTitle.setText(contents.get(position));
		// Rebound on each call so that a recycled view reports its current position, not the one
		// it was first built for. The listener is called on every tap, so it must be non-null.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnItemClick(position, v);
			}
		});
		return convertView;
	}
}
