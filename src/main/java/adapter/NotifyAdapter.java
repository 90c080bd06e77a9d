/*
 * Binds a list of Notify objects to rows showing each notice's title and time text. getItem hands
 * back the Notify itself, so a click handler can read its other fields, such as the page source.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Notify;

import com.example.freemove.R;

import java.util.List;

/**
 * One row per notice: title and date.
 */
public class NotifyAdapter extends BaseAdapter {

	private Context context;
	private List<Notify> notifies;

	public NotifyAdapter(Context context, List<Notify> notifies) {
		this.context = context;
		this.notifies = notifies;
	}

	@Override
	public int getCount() {
		return notifies.size();
	}

	@Override
	public Object getItem(int position) {
		return notifies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row layout is inflated only when the list offers no view to reuse. Both text fields
		// are rewritten each time, so stale text from a reused row never remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify, null);
		}
		Notify notify = notifies.get(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		tvTitle.setText(notify.getTitle());
		tvTime.setText(notify.getTime());
		return convertView;
	}
}
