/*
 * Binds HomeSports entries to home_list_itemsport rows with an icon resource, a bold title and a
 * check-in day count. Rows are recycled through a tag holder, and refreshAdapter swaps in a new
 * list and tells the list view to redraw from it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.HomeSports;

import com.example.freemove.R;

import java.util.List;

public class SportsAdapter extends BaseAdapter {

	private Context context;
	private List<HomeSports> hSports;

	public SportsAdapter(Context context, List<HomeSports> hSports) {
		this.context = context;
		this.hSports = hSports;
	}

	@Override
	public int getCount() {
		return hSports == null ? 0 : hSports.size();
	}

	@Override
	public Object getItem(int position) {
		return hSports.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_itemsport, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeSports hSport = hSports.get(position);
		String title = hSport.getTitle();
		String count = hSport.getCount();
		// The entry carries a drawable resource id, which is set directly on the image.
		int icon = hSport.getIcon();
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
		holder.imageView.setImageResource(icon);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tvTitle.getPaint().setFakeBoldText(true);
		holder.tvTitle.setText(title);
		holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		// An empty count leaves the text blank; otherwise "5" gives 打卡5天.
		holder.tvCount.setText(count.equals("") ? "" : "打卡" + count + "天");
		return convertView;
	}

	/**
	 * The adapter keeps the given list itself, so later changes to that list show after the next
	 * notify.
	 */
	public void refreshAdapter(List<HomeSports> hSports) {
		this.hSports = hSports;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imageView;
		TextView tvTitle;
		TextView tvCount;
	}
}
