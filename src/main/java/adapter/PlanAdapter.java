/*
 * Binds HomePlan entries to home_list_itemplan rows showing an icon chosen by plan type, the bold
 * class name, the action count, finished against total days as text and as a progress bar, and an
 * overtime marker. Rows are recycled through a tag holder, and every field is set on each bind so
 * nothing from a row's previous entry remains.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.HomePlan;

import com.example.freemove.R;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

	private Context context;
	private List<HomePlan> hp;

	public PlanAdapter(Context context, List<HomePlan> hp) {
		this.context = context;
		this.hp = hp;
	}

	@Override
	public int getCount() {
		return hp == null ? 0 : hp.size();
	}

	@Override
	public Object getItem(int position) {
		return hp.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_itemplan, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomePlan plan = hp.get(position);
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		holder.tvFinish = (TextView) convertView.findViewById(R.id.tv_finish);
		holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
		ImageView iv_overtime = (ImageView) convertView.findViewById(R.id.iv_overtime);
		// Status "3" shows the overtime marker; any other status hides it with GONE so it takes no
		// space.
		iv_overtime.setVisibility(plan.getStatus().equals("3") ? View.VISIBLE : View.GONE);
		// Plan type "0" gets the practice icon; every other type gets the neck icon.
		int icon = plan.getPlantyp().equals("0") ? R.drawable.icon_home_practice : R.drawable.icon_home_neck;
		holder.imageView.setImageResource(icon);
		holder.tvTitle.getPaint().setFakeBoldText(true);
		holder.tvTitle.setText(plan.getClassnm());
		// Text reads 共N个动作 with the plan's class count.
		holder.tvCount.setText("共" + plan.getClasscnt() + "个动作");
		// E.g. 3 finished of 7 total shows 完成3/7天.
		holder.tvFinish.setText("完成" + plan.getFinisheddays() + "/" + plan.getTotaldays() + "天");
		// Max is set before progress because a ProgressBar clamps progress to its current max; a
		// recycled row with a smaller old max would otherwise cut the new value down.
		holder.progress.setMax(plan.getTotaldays());
		holder.progress.setProgress(plan.getFinisheddays());
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView tvTitle;
		TextView tvCount;
		TextView tvFinish;
		ProgressBar progress;
	}
}
