/*
 * Builds list_submit_item rows from parallel int arrays: titles holds string resource ids, imgs
 * holds divider backgrounds, and every row's layout gets the fixed height passed in. The row count
 * comes from titles, so res is read at every position and imgs at every position but the last, and
 * both must be long enough for that. Rows are recycled through a tag holder.
 */
package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.freemove.R;

public class SubmitAdapter extends BaseAdapter {

	private int[] res;
	private int[] titles;
	private Context context;
	private double height;
	private int[] imgs;

	public SubmitAdapter(int[] res, int[] titles, Context context, double height, int[] imgs) {
		this.res = res;
		this.titles = titles;
		this.context = context;
		this.height = height;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title's string resource id, boxed, not its text.
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_submit_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The height is truncated to whole pixels, e.g. 48.7 becomes 48.
		layoutparams.height = (int) this.height;
		Resources resource = context.getResources();
		@SuppressWarnings("unused")
		int res = this.res[position];
		int title = titles[position];
		holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
		holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
		holder.tv_text.setText(resource.getString(title));
		holder.layout.setLayoutParams(layoutparams);
		// the last item has no bottom divider image
		if (position < titles.length - 1) {
			holder.bottom = (ImageView) convertView.findViewById(R.id.bottom);
			holder.bottom.setBackgroundResource(imgs[position]);
		} else {
			// Clearing with 0 matters when a recycled row that had a divider is reused for the
			// last position.
			convertView.findViewById(R.id.bottom).setBackgroundResource(0);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout layout;
		ImageView bottom;
		TextView tv_text;
	}
}
