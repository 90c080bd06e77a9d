/*
 * Runs a guided exercise session: a list of exercises is fetched from the server, each exercise's
 * animation file is cached on storage, and the exercises are then played in turn with a rest
 * countdown between them. initdata picks the data source from the intent's "typ" extra; the
 * response fills plans, and loadPlanData and loadPic show the totals and the first exercise,
 * paused. The start button calls playGame. A countdown exercise ticks through MyTimerTask and
 * handler, and a music exercise ends through myPlayHandler. Both paths then load the next exercise
 * and go through initAlertRest, restHandler and initAnimate back into playGame, all sharing
 * currentIndex. After the last exercise the session ends in finishPlan or getAdvise, which can
 * lead to a test, a plan rebuild or an advice dialog.
 */
package com.example.freemove;

import adapter.PeriodictestAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.ClassStudy;
import bean.MyPlan;
import bean.PlanTest;
import bean.Test;

import com.google.gson.Gson;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.FileUtils;
import comm.HttpType;

import helper.HttpHelper;
import helper.SPHelper;
import helper.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import manager.DialogManager;
import manager.DialogManager.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

import view.GifView;

/**
 * 运动界面
 */
public class StudyActivity extends Activity implements OnClickListener{

	/**
	 * 底部栏
	 */
	private LinearLayout buttombar;
	TextView tvTime;		// 当前课程运动时间
	TextView tvGroup;	// 当前课程运动组数
	TextView tvPart;		//	项目名称
	TextView tvBody;		// 项目描述
	Button btStart;		// 开始按钮
	TextView txt_backtitle,txt_backtimer;
	private RelativeLayout layout_actionbar;
	private ProgressBar progress;
	/**
	 * Exercises in play order, taken from the server response's data list; currentIndex and
	 * getBackTimer index into it.
	 */
	private List<MyPlan> plans;
	private Dialog mydialog;
	private String plantyp;
	private int planid;
	private Timer timer;		//	动画
	private Timer resTimer; //休息间歇
	private ResBackTimer resbaktm;	//休息间歇
	
	private String sex;
	private GifView gif1;
	private MyTimerTask mytimertask;
	private Dialog dialog;
	private MediaPlayer mediaplayer;
	/**
	 * Class id read from the intent; the retry button in specialAlter passes it to createPlan.
	 */
	private int _classid;
	private List<Test> testlist;
    TextView backtimer;
    private Dialog speicalDialog;
    private WakeLock wakeLock = null;  			//保持亮屏
    /**
     * Seconds left in the current rest; getBackTimer sets it and restHandler counts it down.
     */
    private int lbaktimer = 0;
    /**
     * Part id taken from the plan response in getPlanData and sent back by createPlan.
     */
    private int partid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();
		setContentView(R.layout.activity_study);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// initView must run before initdata, because initdata uses btStart, sex, the bars and the
		// loading dialog that initView sets up.
		initView();
		initdata();
		acquireWakeLock();
	}
	
	@SuppressLint("Wakelock")
	private void acquireWakeLock() {
		
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// A dim-screen wake lock keeps the display on while the session runs; onDestroy
			// releases it through unlockScreen.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}
	
	/**
	 * 获取休息间隔
	 * @return
	 */
	@SuppressWarnings("static-access")
	int getBackTimer(){
		String[] typ = {"0","1"};
		float[] lvs = {1,0.5f};
		// playTimer and loadMusic advance currentIndex as soon as an exercise starts, so minus one
		// points at the exercise that just finished.
		int myindex = this.currentIndex-1;
		MyPlan lplan = plans.get(myindex);
		int millis = 0;
		// A countdown exercise ("0") rests for a share of its countdown; any other type rests for
		// a share of its music track's length.
		if(lplan.getSporttyp().equals("0")){
			millis = lplan.getCountdown();
		}else{
			millis = CommHelper.getTimer(lplan.getMusicnm());
		}
		// Any plantyp other than "0" or "1" leaves the multiplier at 0, which gives no rest.
		// Example: a 30000 ms countdown with plantyp "1" gives 30000 * 0.5 / 1000 = 15 seconds.
		float beilv = 0;
		for(int i = 0;i<typ.length;i++){
			if(typ[i].equals(plantyp)){
				beilv = lvs[i];
				break;
			}
		}
		return (int)(millis*beilv/1000);
	}
	
	@SuppressLint("NewApi")
	void alterRest(){
		txt_backtimer.setText(lbaktimer+"");
	}
	
	void hiddenBackTimer(boolean ishiden){
		// Both rest views are switched together: true hides the title and the number, false shows
		// them.
		txt_backtitle.setVisibility(ishiden?View.INVISIBLE:View.VISIBLE);
		txt_backtimer.setVisibility(!ishiden?View.VISIBLE:View.INVISIBLE);
	}
	
	private String typ = "";
	/**  
	 * 接受消息
	 */
	void initdata(){
		Intent intent =	this.getIntent();
		// typ chooses the data source here, and in initAnimate and finishPlan it also chooses how
		// the session ends.
		typ = intent.getStringExtra("typ");
		if(typ.equals("plan")){
			CommHelper.insert_visit(this,"todaypg");
			this.planid = intent.getIntExtra("planid", -1);
			this.plantyp = intent.getStringExtra("plantyp");
			this._classid = intent.getIntExtra("classid", -1);
			getPlanData();
		}else if(typ.equals("qzjs")){
			CommHelper.insert_visit(this,"scenepg");
			getQPlan();
		}
		// sex is set in initView, so both the colour and the button drawable follow the stored
		// gender.
		int color =	CommHelper.getSysColor(sex);
		btStart.setBackgroundResource(sex.equals("M")?R.drawable.bg_bt_blue:R.drawable.bg_bt_red);
		buttombar.setBackgroundResource(color);
		layout_actionbar.setBackgroundResource(color);
		this.btStart.setOnClickListener(this);
		timer = new Timer();
	}
	
	void loadPlanData(){
		if(this.plans.size()>0){
			loadPic();
			// The total is split into whole minutes and leftover seconds; for example, 125000 ms
			// gives 2 and 5.
			this.tvTime.setText(MessageFormat.format(getResources().getString(R.string.mins),String.valueOf(getTotalMillis()/60000),String.valueOf((getTotalMillis()%60000/1000))));
			this.tvGroup.setText(String.format(getResources().getString(R.string.group),String.valueOf(this.plans.size())));
			this.progress.setMax(plans.size());
		}else{
			// With no exercises, start is disabled and the loading dialog is closed before the
			// toast explains why.
			setInvalidStartBtn();
			this.mydialog.dismiss();
			ToastManager.show(this, getResources().getString(R.string.sportismiss), 2000);
		}
	}
	 
	/**
	 * 得到所有毫秒
	 */
	int getTotalMillis() {
	        int total = 0;
	        for (MyPlan m : plans) {
	           
	        	if(m.getSporttyp().equals("1")){
	        	   total += CommHelper.getTimer(m.getMusicnm());
	                
	            }	else if(m.getSporttyp().equals("0")){
	            	total += m.getCountdown();
	            }
	        }
	        return total;
	}
	
	/**
	 * 加载项目数据
	 * @param bodyPart
	 */
	void loadSportData(MyPlan bodyPart,boolean isPaused){
		try {
			
			this.tvPart.setText(bodyPart.getSportnm());
			this.tvBody.setText(bodyPart.getSportdesc());
			// Only countdown exercises show the number; initbacktimer holds whole seconds, so
			// 30000 ms gives 30 ticks for handler.
			this.backtimer.setVisibility(bodyPart.getSporttyp().equals("0")?View.VISIBLE:View.INVISIBLE);
			this.initbacktimer = (bodyPart.getCountdown()==0?0:bodyPart.getCountdown()/1000);
			this.backtimer.setText(this.initbacktimer+"");
			FileUtils file = new FileUtils("stepic");
			// split takes a pattern, and the piece before the first match becomes the base name;
			// for example, "squat.gif" gives "squat". The cached file is that name plus ".nba".
			String[] filenms = bodyPart.getSportanimate().split(".gif");
			if(filenms.length>0){
				File f = new File(file.getFilePath()+filenms[0]+".nba");
				// Names that resolve outside the stepic folder, such as ones that climb with "..",
				// are skipped and the previous animation stays.
				if(!isInsideFolder(new File(file.getFilePath()), f)){
					return;
				}
				InputStream in = new FileInputStream(f);
				// The whole file is read into one array sized from its length and decoded as a
				// Movie for the GifView.
				byte[] b = new byte[(int)f.length()];
				in.read(b);
				in.close();
				Movie mMovie = Movie.decodeByteArray(b , 0, b.length);
				gif1.setMovie(mMovie);
				gif1.setPaused(isPaused);
			}
		
		} catch (Exception e) {
			// Any read or decode failure clears the view, so the last exercise's animation is not
			// shown.
			gif1.setMovie(null); // no animation rather than the last exercise's
		}
	}
	
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling folder whose name only starts the same, such as
		// "stepic2", from passing the check.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
	
	/**
	 * 加载图片资源
	 */
	void loadPic(){
		
		// Downloads run in the background; once they finish, the loading dialog is closed and the
		// first exercise is shown paused.
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				
				mydialog.dismiss();
				// An empty result means the download loop threw, so no exercise is loaded.
				if(!result.equals("")){
					loadSportData(plans.get(0),true);
				}
			}

			@Override
			protected String doInBackground(String... params) {
				
				try {
					String mtoken = SPHelper.getBaseMsg(StudyActivity.this,"mtoken","mtoken");
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("mtoken", mtoken);
					for(MyPlan item:plans){
					       String[] filenms = item.getSportanimate().split(".gif");
					       if(filenms.length>0){
					    	   String giffile = filenms[0]+".nba";
						       FileUtils utils =  new FileUtils("stepic");
						       File myfile = new File(utils.getFilePath()+giffile);
						       // Only missing files inside the cache folder are fetched; files
						       // already cached are reused, and empty downloads are not saved.
						       if(!myfile.exists() && isInsideFolder(new File(utils.getFilePath()), myfile)){
							   	   byte[] bytes = HttpHelper.download("http://www.fitapp.example/api/phone/down_sport_animate?filename="+item.getSportanimate(), maps);
								   utils.createSDDir();
								   if(bytes!=null&&bytes.length>0){
										HttpHelper.saveGif(utils.getFilePath()+giffile, bytes);	
								   }
					       	  }
						}
					}
					
					// Any non-empty value works as the success signal for onPostExecute.
					return plans.get(0).getSportanimate();
				} catch (Exception e) {
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
					return "";
				}
			}
		}.execute("");
		
		
	}
	/**
	 * 获取计划数据
	 */
	void getPlanData(){
		// A missing id arrives as -1 from the intent, so only positive ids are queried.
		if(this.planid>0){
			HashMap<String,Object> maps = new HashMap<String,Object>();
			maps.put("planid", this.planid);
			BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/get_plan_by_planid", maps, HttpType.Get, "", this) {
				
				@Override
				public void handler(String param) {
					try {
						JSONObject res = new JSONObject(param);
						int status = res.getInt("status");
						if(status==0){
							// partid is stored before parsing so that a later plan rebuild can
							// send it.
							partid = res.getInt("partid");
							ClassStudy cls = new ClassStudy();
							Gson gson = new Gson();
							// The whole response is mapped onto ClassStudy by Gson, and its data
							// list becomes the exercise list. A non-zero status leaves the screen
							// as it is.
							cls = gson.fromJson(param, cls.getClass());
							plans = cls.getData();
							loadPlanData();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						mydialog.dismiss();
						ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
					}	
				}
			};
			task.execute("");
		}else{
			ToastManager.show(this, getResources().getString(R.string.jihuabucunzai), 2000);
		}
		
	}
	
	void setInvalidStartBtn(){
		this.btStart.setEnabled(false);
		// The start button stays disabled for the rest of the session, so playGame runs from it
		// only once; the chain of handlers does the rest.
		this.btStart.setBackgroundResource(CommHelper.getGender(this).equals("M")?R.drawable.man_stop:R.drawable.women_stop);
	}
	/**  
	 * 获取全局计划数据
	 */
	void getQPlan(){
		HashMap<String,Object> maps = new HashMap<String,Object>();
		BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/get_scene_body_sport", maps, HttpType.Get, "", this) {
			
			@Override
			public void handler(String param) {
				try {
					JSONObject res = new JSONObject(param);
					int status = res.getInt("status");
					if(status==0){
						ClassStudy cls = new ClassStudy();
						Gson gson = new Gson();
						cls = gson.fromJson(param, cls.getClass());
						plans = cls.getData();
						loadPlanData();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					mydialog.dismiss();
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}	
			}
		};
		task.execute("");
	
	}

	private void initView(){
		this.findViewById(R.id.ll_exit).setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		btStart = (Button) findViewById(R.id.bt_start);
		btStart.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvGroup = (TextView) findViewById(R.id.tv_group);
		tvPart = (TextView) findViewById(R.id.tv_part);
		tvBody = (TextView) findViewById(R.id.tv_body);
		buttombar = (LinearLayout) findViewById(R.id.buttombar);
		txt_backtitle = (TextView) this.findViewById(R.id.txt_backtitle);
		txt_backtimer = (TextView) this.findViewById(R.id.txt_backtimer);
		layout_actionbar = (RelativeLayout)this.findViewById(R.id.layout_actionbar);
		sex = CommHelper.getGender(this);
		gif1=(GifView)findViewById(R.id.gif1);
		backtimer = (TextView)findViewById(R.id.backtimer);
		this.mydialog = CommHelper.createLoadingDialog(this,"",CommHelper.getGender(this));
		mydialog.show();
		resTimer = new Timer();
	}
	
	@Override
	public void onClick(View v) {
		
		// Exit stops music and both timers before finishing, so no callback fires on a closed
		// screen.
		switch(v.getId()){
		case R.id.ll_exit:
			cancelPlay();
			cancelDjs();
			cancelJDjs();
			finish();
			break;
		case R.id.bt_start:
			setInvalidStartBtn();
			// The bar shows exercises already begun; its maximum is the exercise count set in
			// loadPlanData.
			this.progress.setProgress(this.currentIndex);
			playGame();
			break;
		}
	}
	
	/**
	 * 暂停动画
	 */
	void pauseAnimate(){
		gif1.setPaused(true);
	}
	/**
	 * 弹出框
	 * @param content
	 * @param titleresid
	 */
	void showDialog(String content,int titleresid,boolean showcancel,final Object[] params){
		// Builds one of two dialogs: without cancel, confirm just closes the screen; with cancel,
		// confirm rebuilds the plan with the class id in params[0], and cancel closes the screen.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.daily_advise,null);
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
		layout1.setBackgroundResource(CommHelper.getGender(this).equals("M")?R.drawable.edittext_bg_blue:R.drawable.edittext_bg_red);
		Button cancel = (Button)view.findViewById(R.id.bt_close);
		cancel.setVisibility(showcancel?View.VISIBLE:View.GONE);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		Button btn = (Button)view.findViewById(R.id.bt_conf);
		TextView tv_title = (TextView) view.findViewById(R.id.title);
	    tv_title.setVisibility(titleresid==0?View.GONE:View.VISIBLE);
		tv_title.setText(getResources().getString(titleresid));
		btn.setBackgroundResource(CommHelper.getBtnImage(CommHelper.getGender(this)));
		textView2.setText(content);
		if(!showcancel){
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goneDialog();
					StudyActivity.this.finish();
				}
			});
		}else{
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// params[0] holds the class id that checkPlanScore put into the Object array;
					// toString and parseInt turn it back into an int.
					int _classid = Integer.parseInt(params[0].toString());
					mydialog = CommHelper.createLoadingDialog(StudyActivity.this,"",CommHelper.getGender(StudyActivity.this));
					mydialog.show();
					delPlan(_classid);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goneDialog();
					StudyActivity.this.finish();
				}
			});
		}
		dialog.setContentView(view);
		dialog.show();
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
		// The dialog is made 70 pixels narrower than the display.
		lp.width = display.getWidth() - 70; //设置宽度  
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * 删除计划
	 */
	void delPlan(int classid){
		HashMap<String,Object> mp = new HashMap<String,Object>();
		mp.put("planid", this.planid);
		// Rebuilding a plan takes two calls in order: the current plan is deleted first, and only
		// on status 0 is a new one created for the given class.
		BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/del_plan_by_planid", mp, HttpType.Post, "", this) {
			
			@Override
			public void handler(String param) {
				try {
					JSONObject obj = new JSONObject(param);
					int status = obj.getInt("status");
					if(status==0){
						createPlan(classid);
					}else{
						mydialog.dismiss();
						ToastManager.show(StudyActivity.this, getResources().getString(R.string.losser), 2000);
					}
				} catch (Exception e) {
					mydialog.dismiss();
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		};
		task.execute("");
	}
	
	/**
	 * 创建计划
	 * @param classid
	 */
	void createPlan(int classid){
		HashMap<String,Object> mp = new HashMap<String,Object>();
		mp.put("classid", classid);
		mp.put("plantyp", this.plantyp);
		mp.put("partid", this.partid);
		mp.put("ischanged", "1");//计划是否已被修正过 0：否，1：是
		// Status 0 ends the screen once the new plan exists; the loading dialog is closed first in
		// every case.
		BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/create_mem_plan", mp, HttpType.Post, "", this) {
			
			@Override
			public void handler(String param) {
				mydialog.dismiss();
				try {
					JSONObject obj = new JSONObject(param);
					int status = obj.getInt("status");
					if(status==0){
						StudyActivity.this.finish();
					}else{
						ToastManager.show(StudyActivity.this, getResources().getString(R.string.losser), 2000);
					}
				} catch (Exception e) {
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		};
		task.execute("");
	}
	
	/**
	 * Kept in a field so that checkPlanScore can hide the test dialog after the score is saved.
	 */
	private DialogManager dialogMana = null;
	/**
	 * 测试
	 */
	void showTest(){
		final PeriodictestAdapter testAdapter = new PeriodictestAdapter(this,this.testlist);
		Dialog mydialog = new Dialog(this,R.style.MyDialog);
		dialogMana = new DialogManager(mydialog, this, new DialogListener() {
			
			@Override
			public void finish() {
				// When the test is done, the adapter's summed answers are sent to the server as
				// the plan score.
				checkPlanScore(testAdapter.getScore());
			}
		});
		dialogMana.setListAdapter(testAdapter);
		dialogMana.showTest();
	}
	void goneDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	} 
	/**
	 * 检查分数
	 * @param score
	 */
	void checkPlanScore(final int score){
		HashMap<String,Object> mp = new HashMap<String,Object>();
		mp.put("planid", this.planid);
		mp.put("score",score);
		BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/save_plantest_res", mp, HttpType.Post, "", this) {
			
			@Override
			public void handler(String param) {
				try {
					JSONObject obj = new JSONObject(param);
					int status = obj.getInt("status");
					if(status==0){
						int stre = obj.getInt("strength");
						dialogMana.hide();
						// A strength of 0, or a class id of "null", means no change is suggested,
						// so the dialog offers only closing.
						if(stre==0||obj.getString("classid").equals("null")){
							showDialog(getResources().getString(R.string.sportnormal),R.string.pilaotes,false,null);
						}else{
							String desc1 = getResources().getString(R.string.checksport);
							int[] huashu = {R.string.sportless,R.string.sportmore};
							// A negative strength picks the "less" text and a positive one picks
							// "more"; for example, -2 gives index 0. The returned class id goes
							// with the dialog.
							String cont = String.format(desc1, getResources().getString(huashu[stre<0?0:1]));
							showDialog(cont,R.string.pilaotes,true,new Object[]{obj.getInt("classid")});
						}
					}
					
				} catch (Exception e) {
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		};
		task.execute("");
	}

	/**
	 * Index of the next exercise to start; it is advanced when an exercise begins, so during an
	 * exercise it is one past that exercise.
	 */
	private int currentIndex = 0;	//	当前index
	/**
	 * 玩游戏
	 */
	void playGame(){
		// Type "0" runs a second-by-second countdown and type "1" plays a music track; with any
		// other type nothing is scheduled, although the animation is unpaused.
		MyPlan myplan = plans.get(this.currentIndex);
		String styp = myplan.getSporttyp();
		if(styp.equals("0")){
			playTimer(myplan);
		}else if(styp.equals("1")){
			loadMusic(myplan);
		}
		gif1.setPaused(false);
	}
	
	void initAlertRest(){
		// Past the last exercise there is no rest, and initAnimate goes straight to the end of the
		// session.
		if(this.currentIndex==0||this.currentIndex>=plans.size()){
			initAnimate();
		}else{
			 lbaktimer = getBackTimer();
			 hiddenBackTimer(false);
			 alterRest();
			 resbaktm = new ResBackTimer();
			 // The first rest tick comes after half a second and later ones every second, each
			 // handled on the main thread by restHandler.
			 resTimer.schedule(resbaktm, 500, 1000);
		}
	}
	/**
	 * 播放计时器
	 * @param plan
	 */
	void playTimer(MyPlan plan){
		cancelDjs();
		timer = new Timer();
		mytimertask = new MyTimerTask();
		// The first tick comes after one second, so a 30 second countdown reaches 0 on tick 30 and
		// ends on tick 31.
		this.timer.schedule(mytimertask, 1000, 1000);
		// currentIndex is advanced at start, which getBackTimer and the progress bar rely on.
		this.currentIndex = this.currentIndex + 1;
	}
	/**
	 * 加载音乐数据
	 * @param plan
	 */
	void loadMusic(MyPlan plan){
		playMusic(CommHelper.getMusicRes(plan.getMusicnm()));
		this.currentIndex = this.currentIndex + 1;
	}
	
	void playMusic(int resid){
		// Any earlier player is stopped and released before a new one is created.
		cancelPlay();
		try {
			mediaplayer = MediaPlayer.create(this,resid);
			mediaplayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// If creating or starting the track fails, the session carries on as though the track
			// had ended.
			myPlayHandler.sendMessage(new Message()); // go on as if the track had ended
			return;
		}
		mediaplayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After the last exercise's track the player is released; the message is still
				// sent so the session can reach initAnimate and end.
				if(StudyActivity.this.currentIndex>=plans.size()){
					cancelPlay();
				}
				myPlayHandler.sendMessage(new Message());
			}
		});
	}
	
	/**
	 * Runs each rest tick on the main thread. While seconds remain it shows and decrements them;
	 * for example, 15 is shown on the first tick and the rest ends on the sixteenth. At zero it
	 * hides the rest views, cancels the tick task and starts the next exercise.
	 */
	Handler restHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) { 
			if(lbaktimer>0){
				alterRest();
				lbaktimer--;
			}else{
				hiddenBackTimer(true);
				stopJDaoTask();
				initAnimate();
				gif1.setPaused(false);
			}
		}
		
	};
	/**
	 * 音乐服务
	 */
	Handler myPlayHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			progress.setProgress(currentIndex);
			gif1.setPaused(true);
			initPageMsg();
			initAlertRest();
		}
		
	};
	

	/**
	 * 启动下一页数据加载
	 */
	void initPageMsg(){
		// After the last exercise there is nothing to preload, and the current display stays.
		if(this.currentIndex<this.plans.size()){
			loadSportData(this.plans.get(this.currentIndex),true);
		}
			
	}
	
	void cancelPlay(){
		if(mediaplayer!=null){
			mediaplayer.stop();
			mediaplayer.release();
			mediaplayer = null;
		}
	}
	private int initbacktimer = 0;
	/**
	 * Timer threads cannot touch views, so each tick only posts an empty message to handler on the
	 * main thread.
	 */
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			
			Message msg = new Message();
			handler.sendMessage(msg);
		}
		
	}
	
	
	/**
	 * Posts each rest tick to restHandler for the same reason.
	 */
	class ResBackTimer extends TimerTask{

		@Override
		public void run() {
			
			Message msg = new Message();
			restHandler.sendMessage(msg);
		}
		
	}
	
	void cancelDjs(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	
	}
	
	private int newclsid = 0;
	void cancelJDjs(){
		if(resTimer!=null){
			resTimer.cancel();
			// The timer is nulled after cancel because a cancelled Timer cannot schedule again;
			// playTimer creates a fresh one for each countdown.
			resTimer = null;
		}
	}
	
	void stopDaoTask(){
		if(mytimertask!=null)
			mytimertask.cancel();
	}
	
	void stopJDaoTask(){
		if(resbaktm!=null)
			resbaktm.cancel();
	}
	
	/**
	 * Counts the countdown down on the main thread. At zero it stops the timer, updates progress,
	 * preloads the next exercise paused and starts the rest.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(initbacktimer>0){
				initbacktimer--;
				backtimer.setText(String.valueOf(initbacktimer));
			}else{
			
				if(timer!=null)
					timer.cancel();
				progress.setProgress(currentIndex);
				gif1.setPaused(true);
				initPageMsg();
				initAlertRest();
			}
			
		}
		
	};
	
	/**
	 * 下一个动画
	 */
	void initAnimate(){
		// currentIndex already points at the next exercise here, so equality with the size means
		// all exercises are done.
		if(this.currentIndex<this.plans.size()){
			this.playGame();
		}else{
			gif1.setPaused(true);
			// Scene sessions ("qzjs") only fetch advice; plan sessions report completion first.
			if(typ.equals("qzjs")){
				getAdvise();
			}else{
				finishPlan();
			}
		}
	}
	
	private void specialAlter(){
		speicalDialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_finish,null);
		Button bt_exitplan = (Button) view.findViewById(R.id.bt_exitplan);
		Button bt_testagain = (Button) view.findViewById(R.id.bt_testagain);
		bt_testagain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mydialog = CommHelper.createLoadingDialog(StudyActivity.this, "", CommHelper.getGender(StudyActivity.this));
				mydialog.show();
				// Retrying rebuilds the plan from the intent's class id; createPlan closes the
				// screen on success.
				createPlan(_classid);
				
			}
		});
		bt_exitplan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				speicalDialog.dismiss();
				cancelPlay();
				cancelDjs();
				cancelJDjs();
				StudyActivity.this.finish();
			}
		});
		bt_testagain.setBackgroundResource(CommHelper.getGender(this).equals("M")?R.drawable.bg_bt_blue:R.drawable.bg_bt_red);
		speicalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		speicalDialog.setCanceledOnTouchOutside(false);
		speicalDialog.setContentView(view);
		speicalDialog.show();
	}
	
	/**
	 * 完成运动
	 */
	void finishPlan(){
		HashMap<String,Object> mp = new HashMap<String,Object>();
		mp.put("planid", this.planid);
		BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/finish_plan", mp, HttpType.Post, "", this) {
			
			@Override
			public void handler(String param) {
				try {
					
					JSONObject obj = new JSONObject(param);
					int status = obj.getInt("status");
					if(status==0){
						String data = obj.getString("data");
						// A finished value of "0" offers a retry or exit; otherwise a "null" data
						// field, or a scene session, leads to advice, and anything else is parsed
						// as a test list.
						if(obj.getString("finished").equals("0")){
							specialAlter();
						}else if(data.equals("null")||typ.equals("qzjs")){
							getAdvise();
						}else{
							Gson gson = new Gson();
							PlanTest plantest = gson.fromJson(param, PlanTest.class);
							testlist = plantest.getData();
							showTest();
						}
					}
				} catch (Exception e) {
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}
			}
		};
		task.execute("");
	}
	
	/**
	 * 获取建议
	 */
	void getAdvise(){
		HashMap<String,Object> mp = new HashMap<String,Object>();
		BaseAsyncTask task = new BaseAsyncTask("http://www.fitapp.example/api/phone/get_advise", mp, HttpType.Get, "", this) {
			
			@Override
			public void handler(String param) {
				try {
					JSONObject obj = new JSONObject(param);
					int status = obj.getInt("status");
					if(status==0){
						String data = obj.getString("content");
						// With confirm only, closing the advice dialog also closes the screen.
						showDialog(data,R.string.daily_advise,false,null);
					}
				} catch (Exception e) {
					ToastManager.show(StudyActivity.this, getResources().getString(R.string.wangluoyic), 2000);
				}
				
			}
		};
		task.execute("");
	}
	

	@Override
	protected void onDestroy() {
		
		// Music, the countdown timer and the rest timer are all stopped before the wake lock is
		// released, so no tick runs after the screen goes away.
		cancelPlay();
		cancelDjs();
		cancelJDjs();
		unlockScreen();
		super.onDestroy();
	}
	
	void unlockScreen(){
		if(wakeLock!=null)
			wakeLock.release();
	}
}
