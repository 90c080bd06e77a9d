/*
 * Binds a list of Fitness records to list_item_finish rows showing each record's total days with
 * the day unit, its class name and the date part of its update time. Rows are recycled through a
 * tag holder when a row is passed in.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import bean.Fitness;

import com.example.freemove.R;

import java.util.List;

public class BuildAdapter extends BaseAdapter {

	List<Fitness>fits;
	Context context;
	
	public BuildAdapter(Context context,List<Fitness>fits) {
		this.fits = fits;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the list shows no rows instead of failing.
		return fits==null? 0: fits.size();
	}

	@Override
	public Object getItem(int position) {
		return fits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_finish, null);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Fitness fit = fits.get(position);
		// Day count and unit string are joined with no space, e.g. 12 followed directly by the
		// unit text.
		String count = fit.getTotaldays()+context.getResources().getString(R.string.unit_day);
		String classnm = fit.getClassnm();
		// Keeps only the text before the first "T", so an ISO-style timestamp shows just its date
		// part.
		String time = fit.getUpdated_at().split("T")[0];
		
		holder.bt_day = (Button) convertView.findViewById(R.id.bt_day);
		holder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		
		holder.bt_day.setText(count);
		holder.tv_course.setText(classnm);
		holder.tv_time.setText(time);
		
		return convertView;
	}

	class ViewHolder{
		Button bt_day;
		TextView tv_course;
		TextView tv_time;
	}
}
