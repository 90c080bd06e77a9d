/*
 * Drives a home screen with two lists: a fixed pair of sports entries and the user's plans fetched
 * from the server. onCreateView inflates the layout, initView wires the lists and listeners, then
 * loadData fetches the plans and calls refresh to update the daily count in the first sports
 * entry. Tapping a plan either opens StudyActivity or, for status "3", shows a dialog;
 * long-pressing a plan shows a delete dialog. Dialog buttons go through an IBtn_event into
 * delPlan, which may chain into createPlan, and each success path reloads through loadData. The
 * dialog and mydialog fields are shared by showDialog, delPlan and createPlan, so showDialog must
 * run before delPlan.
 */
package fragment;

import adapter.PlanAdapter;
import adapter.SportsAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.HomePlan;
import bean.HomeSports;
import bean.Plan;

import com.example.freemove.CourceActivity;
import com.example.freemove.DailyActivity;
import com.example.freemove.R;
import com.example.freemove.StudyActivity;
import com.google.gson.Gson;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;

import helper.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends Fragment implements View.OnClickListener{

	private View view;
	private ListView lvSports, lvPlan;
	private LinearLayout llAllCource;

	/**
	 * Holds two entries: index 0 is the daily entry whose count refresh replaces, and index 1 is
	 * the fitness entry. SportsLenstener maps taps by these same positions.
	 */
	private List<HomeSports> homesports;
	/**
	 * Stays null until the first successful plan response, and each later success replaces it.
	 * PlanLenstener and LongLenstener index into it by list position.
	 */
	private List<HomePlan> plans;

	private SportsAdapter sAdapter;
	private BaseAdapter pAdapter;

	private RelativeLayout layout_actionbar;
	/**
	 * The two-button dialog built by showDialog. delPlan dismisses it, and LMyEvent.cancel cancels
	 * it.
	 */
	private Dialog dialog;
	/**
	 * Loading indicator, first built in initView and rebuilt each time the confirm button is
	 * pressed. The delPlan and createPlan handlers close it when their requests finish.
	 */
	private Dialog mydialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		initView();

		loadData();
		return view;
	}


	/**
	 * Callbacks for the two buttons of the showDialog dialog. Each implementation decides what
	 * confirm and cancel do.
	 */
	interface IBtn_event
	{
		public void confirm();
		public void cancel();
	}

	/**
	 * Long-press action: confirm deletes the plan without recreating it, and cancel only closes
	 * the dialog.
	 */
	class LMyEvent implements IBtn_event
	{
		private  HomePlan eplan;

		public  LMyEvent(HomePlan eplan)
		{
			this.eplan = eplan;
		}

		@Override
		public void cancel() {
			dialog.cancel();
		}

		@Override
		public void confirm()
		{
			delPlan( eplan.getPlanid(),eplan.getApm_class_id(), eplan.getPartid(),eplan.getPlantyp(),false);
		}
	}

	/**
	 * Action for a plan with status "3". Both buttons delete the plan. Confirm passes true, so
	 * delPlan then creates a plan with the same class, type and part, while cancel only deletes.
	 */
	class MyEvent implements IBtn_event
	{
		private  HomePlan eplan;

		public  MyEvent(HomePlan eplan)
		{
			this.eplan = eplan;
		}

		@Override
		public void cancel() {
			delPlan( eplan.getPlanid(),eplan.getApm_class_id(), eplan.getPartid(),eplan.getPlantyp(),false);
		}

		@Override
		public void confirm() {
			delPlan( eplan.getPlanid(),eplan.getApm_class_id(), eplan.getPartid(),eplan.getPlantyp(),true);
		}
	}
	/**
	 * Builds and shows the two-button dialog. The confirm button shows a fresh loading dialog
	 * before calling event.confirm, so the network handlers have a mydialog to close. The cancel
	 * button calls event.cancel without showing one.
	 */
	void showDialog(IBtn_event event , String btn_confirm, String btn_cancel, String title)
	{
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_finish, null);

		Button btn=(Button) view.findViewById(R.id.bt_testagain);
		btn.setText(btn_confirm);

		Button cancel=(Button) view.findViewById(R.id.bt_exitplan);
		cancel.setText(btn_cancel);

		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(title);

		// The confirm button background follows the gender setting, as the action bar does in
		// onResume.
		btn.setBackgroundResource(CommHelper.getBtnImage(CommHelper.getGender(getActivity())));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mydialog = CommHelper.createLoadingDialog(getActivity(),"",CommHelper.getGender(getActivity()));
				mydialog.show();

				event.confirm();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				event.cancel();
			}
		});


		dialog.setContentView(view);
		dialog.show();

		//使得对话框的大小适应机型
		WindowManager windowManager=getActivity().getWindowManager();

		Display display=windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		// The width is the display width less 70 pixels, e.g. 1080 becomes 1010. The height keeps
		// its existing value.
		lp.width=display.getWidth()-70;
		dialog.getWindow().setAttributes(lp);
	}

	 /**
	  * Closes the choice dialog, then posts the plan id for deletion. On status 0 with hascreate
	  * true it chains into createPlan, which closes the loading dialog itself; otherwise it closes
	  * the loading dialog and reloads. A nonzero status or any exception, including unparsable
	  * JSON, closes the loading dialog and shows a toast. classid, partid and plantyp are used
	  * only when the plan is recreated.
	  */
	 void delPlan(int planid, final int classid, final int partid, final String plantyp, final boolean hascreate)
	{
		dialog.dismiss();


		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("planid",planid);

		BaseAsyncTask task = new BaseAsyncTask("http://api.example/api/phone/del_plan_by_planid", mp, HttpType.Post, "",
				getActivity()) {

			@Override
			public void handler(String param) {
				try {
					JSONObject data = new JSONObject(param);
					int status = data.getInt("status");

					if (status == 0) {
						if( hascreate) //创建计划
						{
							createPlan(classid, plantyp, partid);
						} else
						{
							mydialog.cancel();
							loadData();
						}
					} else {
						mydialog.dismiss();
						ToastManager.show(getActivity(), getResources().getString(R.string.losser), 2000);

					}
				} catch (Exception e) {
					mydialog.dismiss();
					ToastManager.show(getActivity(), getResources().getString(R.string.wangluoyic), 2000);
					//错误提示
				}

			}
		};
		task.execute("");
	}

	 /**
	  * Posts the class id, plan type and part id to create a plan. The loading dialog is dismissed
	  * first on every response. Success then reloads the lists, while failure or a parse error
	  * shows a toast.
	  */
	 void createPlan(int classid,String plantyp,int partid)
	{
		Map<String, Object> mp = new HashMap<String, Object>();


		mp.put("classid",classid);
		mp.put("plantyp",plantyp);
		mp.put("partid",partid);

		BaseAsyncTask task = new BaseAsyncTask("http://api.example/api/phone/create_mem_plan", mp, HttpType.Post, "",
				getActivity()) {

			@Override
			public void handler(String param) {
				mydialog.dismiss();
				try {
					JSONObject data = new JSONObject(param);
					int status = data.getInt("status");

					if (status == 0) {
						//重新加载数据
						loadData();
					} else {
						ToastManager.show(getActivity(), getResources().getString(R.string.losser), 2000);
					}
				} catch (Exception e) {
					ToastManager.show(getActivity(), getResources().getString(R.string.wangluoyic), 2000);
					//错误提示
				}

			}
		};
		task.execute("");

	}

	/**
	 * Runs once from onCreateView, after view has been inflated. The sports list is filled
	 * locally, starting with the count "3" for the daily entry and an empty count for the fitness
	 * entry, until refresh replaces index 0.
	 */
	private void initView() {
		Resources resources = getResources();
		lvSports = (ListView) view.findViewById(R.id.lv_sports);
		lvSports.setOnItemClickListener(new SportsLenstener());
		lvPlan = (ListView) view.findViewById(R.id.lv_plan);
		lvPlan.setOnItemClickListener(new PlanLenstener());
		lvPlan.setOnItemLongClickListener(new LongLenstener());

		layout_actionbar = (RelativeLayout) view.findViewById(R.id.layout_actionbar);

		homesports = new ArrayList<HomeSports>();
		HomeSports hs = new HomeSports(resources.getString(R.string.sport_evreyday), "3", R.drawable.icon_home_sports,
				resources.getColor(R.color.home_sports));
		HomeSports hs2 = new HomeSports(resources.getString(R.string.build_body), "", R.drawable.icon_home_fit,
				resources.getColor(R.color.home_fit));
		homesports.add(hs);
		homesports.add(hs2);
		sAdapter = new SportsAdapter(getActivity(), homesports);
		lvSports.setAdapter(sAdapter);
		llAllCource = (LinearLayout) view.findViewById(R.id.ll_all_cource);
		llAllCource.setOnClickListener(this);

		// Built here so that mydialog is set even before any confirm button press.
		mydialog = CommHelper.createLoadingDialog(getActivity(),"",CommHelper.getGender(getActivity()));

	}

	/**
	 * Fetches the daily count. Only a response containing "status" is parsed. On status 0, the
	 * first sports entry is rebuilt with the returned num and the adapter is refreshed. JSON
	 * errors are only printed, so the old count stays on screen.
	 */
	public void refresh() {
		// 获取每日运动数量
		Map<String, Object> maps = new HashMap<>();
		BaseAsyncTask task = new BaseAsyncTask("http://api.example/api/phone/get_mem_scanning_num", maps, HttpType.Get, "",
				getActivity()) {
			@Override
			public void handler(String param) {
				if (param.contains("status")) {
					try {
						JSONObject jsonObject = new JSONObject(param);
						int status = jsonObject.getInt("status");
						if (0 == status) {
							String num = jsonObject.getString("num");
							homesports.set(0, new HomeSports(getResources().getString(R.string.sport_evreyday), num,
									R.drawable.icon_home_sports, getResources().getColor(R.color.home_sports)));
							sAdapter.refreshAdapter(homesports);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			}
		};
		task.execute("");
	}

	/**
	 * Requests plans with planstatus "1,2,3". On status 0, it parses the whole response with Gson
	 * into Plan and replaces both plans and the plan adapter. A nonzero status or a JSON error
	 * shows a toast. Each call also triggers refresh, so the daily count is fetched again whenever
	 * plans reload, including after a deletion or creation.
	 */
	public void loadData() {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("planstatus", "1,2,3");
		BaseAsyncTask task = new BaseAsyncTask("http://api.example/api/phone/get_user_plans", maps, HttpType.Get, "",
				getActivity()) {
			@Override
			public void handler(String param) {
				try {
					JSONObject res = new JSONObject(param);

					int status = res.getInt("status");
					if (status == 0) {
						//解析data数据
						res.getString("data");
						Gson gson = new Gson();
						Plan plan = gson.fromJson(param, Plan.class);
						// plans and the adapter both take plan's data list, so a list position
						// picks the same plan in the click handlers.
						plans= plan.getData();
						pAdapter = new PlanAdapter(getActivity(), plan.getData());
						lvPlan.setAdapter(pAdapter);
					} else {
						//错误提示
						ToastManager.show(getActivity(), getResources().getString(R.string.getplanerror), 2000);
					}
				} catch (JSONException e) {
					ToastManager.show(getActivity(), getResources().getString(R.string.wangluoyic), 2000);
				}

			}
		};
		task.execute("");
		// 获取每日运动数量
		refresh();
	}

	// 工厂方法
	public final static Fragment newInstance(String key) {
		// Creates the fragment with the given key stored under "key" in its arguments.
		Fragment fragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Re-applies the gender-based action bar colour each time the fragment resumes, so it follows
	 * the current setting whenever the fragment is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		layout_actionbar.setBackgroundResource(CommHelper.getSysColor(CommHelper.getGender(getActivity())));
	}

	class SportsLenstener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions match the order in which initView filled homesports. Any other position
			// does nothing.
			switch (position) {
			case 0:
				Intent daily = new Intent(getActivity(), DailyActivity.class);
				startActivity(daily);
				break;
			case 1:
				Intent study = new Intent(getActivity(), StudyActivity.class);
				study.putExtra("typ","qzjs");
				startActivity(study);
				break;
			default:
				break;
			}
		}

	}

	class PlanLenstener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Status "3" opens the replan/delete dialog. Any other status opens StudyActivity with
			// typ "plan" plus the plan's id, type, class id and interval timer.
			HomePlan mplan = plans.get(position);

			if (mplan.getStatus().equals("3")) {

				showDialog(new MyEvent(mplan),getResources().getString(R.string.replan),getResources().getString(R.string.delplan),getResources().getString(R.string.retitle));

			}
			else
			{
				Intent intent = new Intent(getActivity(), StudyActivity.class);
				intent.putExtra("typ","plan");
				intent.putExtra("planid",plans.get(position).getPlanid());
			 	intent.putExtra("plantyp",plans.get(position).getPlantyp());
				intent.putExtra("classid",plans.get(position).getApm_class_id());
				intent.putExtra("inter",plans.get(position).getIntertimer());

				startActivity(intent);

			}
		}
	}

	class LongLenstener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire.
			showDialog(new LMyEvent(plans.get(position)),getResources().getString(R.string.confirm),getResources().getString(R.string.cancel),getResources().getString(R.string.delplantitle));

			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// initView registers this listener only on the all-courses row.
		switch (v.getId()) {
		case R.id.ll_all_cource:
			Intent intent = new Intent(getActivity(), CourceActivity.class);
			startActivity(intent);
			break;			
		default:
			break;
		}		
	}
}
