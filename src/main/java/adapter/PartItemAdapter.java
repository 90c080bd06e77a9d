/*
 * Shows PlanClass entries as part_item rows that display each entry's class name, and reports each
 * entry's own id as its item id.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.PlanClass;

import com.example.freemove.R;

import java.util.List;

public class PartItemAdapter extends BaseAdapter {

	private List<PlanClass> cls;
	private Context context;

	public PartItemAdapter(Context context, List<PlanClass> cls) {
		this.cls = cls;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; there is no empty fallback.
		return cls.size();
	}

	@Override
	public Object getItem(int position) {
		return cls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return cls.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanClass plan = cls.get(position);
		if (convertView == null) {
			// A recycled row is reused as is; only its class name text is reset below.
			convertView = LayoutInflater.from(context).inflate(R.layout.part_item, null);
		}
		TextView classnm = (TextView) convertView.findViewById(R.id.classnm);
		classnm.setText(plan.getClassnm());
		return convertView;
	}
}
