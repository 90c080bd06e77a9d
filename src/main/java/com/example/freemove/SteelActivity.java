/*
 * Lets the user pick a body part on a figure and answer a questionnaire for it. Pressing a zone of
 * the body layout adds that part to the Person view and shows one of four button panels, whose
 * buttons pick a sub-part. The confirm button maps each selected button's text to a stored part id
 * and fetches that part's questions into a dialog. When the dialog finishes, the scores of the
 * ticked answers are summed, partid and score are posted, and AddCourceActivity opens with the
 * returned class id. The partid field carries the chosen id from selection through both requests.
 */
package com.example.freemove;

import adapter.TestAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bean.QuestionObj;
import bean.Test;
import bean.TestList;

import com.google.gson.Gson;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;
import comm.SeriableDataBase;

import constant.Cons;

import helper.ToastManager;
import helper.WidgetController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import manager.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

import view.Person;

public class SteelActivity extends Activity implements  OnClickListener{
	private LinearLayout layoutHead;
	private LinearLayout layoutHelf;
	private LinearLayout layoutArm;
	private LinearLayout layoutLeg;
	private Dialog mydialog;
	Person person;
	private RelativeLayout layoutBody;
	 /**
	  * Passed unchanged to DialogManager.setHeight when the question dialog is shown.
	  */
	 int fill=1;

	/**
	 * Built from the question response in getTextQues and read back in the dialog's finish
	 * callback, so finish depends on a question response having arrived first.
	 */
	private TestAdapter adapter;
	public static SteelActivity instance;
	private DialogManager dialogManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_steel);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		// Static reference, overwritten on every create, so it points at the most recently created
		// instance until that one is destroyed.
		instance=this;
		initView();
		initPortPlace();
	}
	/**
	 * Places the four part panels by display size. On a 1080-wide display the head panel's x
	 * becomes 1080/2+10 = 550 and the arm panel's x becomes 1080*2/3-18 = 702. The other offsets
	 * subtract the panel's own width or height as WidgetController reports it.
	 */
	private void initPortPlace(){
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		WidgetController.setLayoutX(findViewById(R.id.layout_head),width/2+10);
		WidgetController.setLayout(findViewById(R.id.layout_arm), width*2/3-18, height/3-WidgetController.getHeight(findViewById(R.id.layout_arm)));
		WidgetController.setLayout(findViewById(R.id.layout_helf), width*10/24-WidgetController.getWidth(findViewById(R.id.layout_helf)), height/7);
		WidgetController.setLayout(findViewById(R.id.layout_leg),width*10/24-WidgetController.getWidth(findViewById(R.id.layout_leg)), height*2/5);
	}
	@SuppressLint("NewApi")
	private void initView(){
		person=(Person) findViewById(R.id.view_person);
		layoutBody=(RelativeLayout) findViewById(R.id.frame_body);
		layoutBody.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event, not only ACTION_DOWN, so any touch on the body clears
				// all button selections.
				clearSel();
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					float rawX=event.getRawX();
					float rawY=event.getRawY();
					int[] local=new int[2];
					// width and height here are the body layout's size, while
					// SteelActivity.this.height is the display height set in initView. The zone
					// tests mix both against raw screen coordinates.
					int width=layoutBody.getWidth();
					int height=layoutBody.getHeight();
					// top is the layout's top edge, the vertical offset in the zone tests.
					int top=layoutBody.getTop();
					layoutBody.getLocationInWindow(local);
					// Leg zone: the middle band from 9/24 to 15/24 of the layout width, below half
					// the display height. The four tests are independent, so if more than one
					// matches, each adds its part and the last showPart decides the visible panel.
					if(rawX>width*9/24 && rawX<width*15/24 && rawY>SteelActivity.this.height/2){
						person.add(Person.LEG);
						showPart(layoutLeg, layoutHead, layoutArm, layoutHelf);
					}
					// Upper-body zone: the same band, above half the display but below the lower
					// edge of the head zone.
					if(rawX>width*9/24 && rawX<width*15/24 && rawY<SteelActivity.this.height/2 && rawY>top+SteelActivity.this.height/11+height/6){
						person.add(Person.HELF);
						showPart(layoutHelf, layoutHead, layoutArm, layoutLeg);
					
					}
					// Head zone: a narrower band from 9/20 to 11/20 of the width, one sixth of the
					// layout height tall, starting display-height/11 below the layout's top.
					if(rawX>width*9/20 && rawX<width*11/20 && rawY>top+SteelActivity.this.height/11 && rawY<top+SteelActivity.this.height/11+height/6){
						person.add(Person.HEAD);
						showPart(layoutHead, layoutHelf, layoutArm, layoutLeg);
					}
					// Arm zone: either side strip (1/4 to 9/24, or 15/24 to 3/4 of the width),
					// from a quarter to seven twelfths of the layout height below the head zone's
					// top.
					if((rawX<width*9/24 && rawX>width/4 && rawY>top+SteelActivity.this.height/11+height/4 && rawY<top+SteelActivity.this.height/11+height*7/12)
					|| (rawX>width*15/24 && rawX<width*3/4 && rawY>top+SteelActivity.this.height/11+height/4 && rawY<top+SteelActivity.this.height/11+height*7/12)){
						person.add(Person.ARM);
						showPart(layoutArm, layoutHead, layoutHelf, layoutLeg);
					}
					break;
				}
				// Returns false, so this listener does not mark the touch as consumed.
				return false;
			}
		});
		findViewById(R.id.ll_exit).setOnClickListener(this);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Display height kept in a field for the zone tests above; it is set here before any touch
		// can reach the listener.
		height = wm.getDefaultDisplay().getHeight();
		layoutHead=(LinearLayout) findViewById(R.id.layout_head);
		layoutHelf=(LinearLayout) findViewById(R.id.layout_helf);
		layoutArm=(LinearLayout) findViewById(R.id.layout_arm);
		layoutLeg=(LinearLayout) findViewById(R.id.layout_leg);
		btHead=(Button) findViewById(R.id.bt_head);
		btNeck=(Button) findViewById(R.id.bt_neck);
		btHarness=(Button)findViewById(R.id.bt_harness);
		btWaist=(Button) findViewById(R.id.bt_waist);
		btuArm=(Button) findViewById(R.id.bt_arm);
		btForearm=(Button) findViewById(R.id.bt_forearm);
		btWrist=(Button)findViewById(R.id.bt_wrist);
		btFinger=(Button) findViewById(R.id.bt_finger);
		btThigh=(Button) findViewById(R.id.bt_thigh);
		btKnee=(Button) findViewById(R.id.bt_knee);
		btAnkle=(Button) findViewById(R.id.bt_ankle);
		btFoot=(Button)findViewById(R.id.bt_foot);
		// The buttons fall into four panel groups; onClick keeps at most one selected per group.
		btHead.setOnClickListener(this);
		btNeck.setOnClickListener(this);
		btHarness.setOnClickListener(this);
		btWaist.setOnClickListener(this);
		btuArm.setOnClickListener(this);
		btForearm.setOnClickListener(this);
		btWrist.setOnClickListener(this);
		btFinger.setOnClickListener(this);
		btThigh.setOnClickListener(this);
		btKnee.setOnClickListener(this);
		btAnkle.setOnClickListener(this);
		btFoot.setOnClickListener(this);
		Button btConf=(Button) findViewById(R.id.bt_conf);
		btConf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading dialog is dismissed inside showTest once the selected buttons have
				// been processed.
				mydialog = CommHelper.createLoadingDialog(SteelActivity.this, "",CommHelper.getGender(SteelActivity.this));
				mydialog.show();
				showTest();
			}
		});
		String gender=CommHelper.getGender(this);
		int res=0;
		// Any gender value other than "M" picks the red button background.
		if(gender.equals("M")){
			res=R.drawable.bg_bt_blue;
		}
		else{
			res=R.drawable.bg_bt_red;
		}
		btConf.setBackground(getResources().getDrawable(res));
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.layout_actionbar);
		layout.setBackgroundResource(CommHelper.getSysColor(gender));
		/*
		 * 增加访问记录
		 */
		
		CommHelper.insert_visit(this, "easepg");
	}
	/**
	 * 获取问题
	 */
	void showTest(){
		// Passed to DialogManager below; the question list appears in it only when the getTextQues
		// response calls dialogManager.showTest.
		Dialog dialog=new Dialog(this,R.style.MyDialog);
		Button[] btns=getBtns();
		boolean hassel=false;
		// Every selected button sends its own question request and overwrites partid. Only a
		// response whose part id still matches partid is shown, so with buttons selected in
		// several groups, the last one in getBtns order wins.
		for(Button item:btns){
			if(item.isSelected()){
				hassel=true;
				String name=item.getText().toString();
				partid=getBody(name);
				// getBody returns -1 when the part list is not stored or the text has no match.
				// hassel stays true, so the dialog manager is still built.
				if(partid<=0){
					ToastManager.show(this,getResources().getString(R.string.bodyerror),2000);
				}
				else{
						getTextQues();
			}
			}
		}
		mydialog.dismiss();
		if(hassel){
			// Assigned after the requests are started; the getTextQues handler reads dialogManager
			// when its response arrives.
			dialogManager=new DialogManager(dialog, this,new DialogManager.DialogListener() {
				
				@Override
				public void finish() {
					SteelActivity.this.mydialog = CommHelper.createLoadingDialog(SteelActivity.this, "",CommHelper.getGender(SteelActivity.this));
					mydialog.show();
					List<CheckBox> mlist=adapter.getCbks();
					List<TestList> queslist=adapter.getList();
					List<Test> ques=getQues(queslist);
					int socre=getScore(mlist,ques);
					getSportClass(socre);
				}
			});
		}
		else{
			ToastManager.show(this,getResources().getString(R.string.chosebody),2000);
		}
	}
	
	private Button btHead,btNeck,btHarness,btWaist,btuArm,btForearm,btWrist,btFinger,btThigh,btKnee,btAnkle,btFoot;
	/**
	 * The order here is the order in which showTest and clearSel visit the buttons.
	 */
	Button[] getBtns(){
		
		return new Button[]{btHead,btNeck,btHarness,btWaist,btuArm,btForearm,btWrist,btFinger,
				 btThigh,btKnee,btAnkle,btFoot};
	}
	/**
	 * Clears selections when the activity comes back to the foreground, such as on return from
	 * AddCourceActivity.
	 */
	protected void onRestart() {
		clearSel();
		
		super.onRestart();
	}
	/**
	 * Resets every part button to unselected with black text.
	 */
	void clearSel(){
		Button[] btns=getBtns();
		for(Button item:btns){
			item.setSelected(false);
			item.setTextColor(Color.BLACK);
		}
	}
	/**
	 * Display height, set in initView.
	 */
	int height;
	
	/**
	 * Part id of the selected body part, set in showTest and read by both request handlers.
	 */
	private int partid;
	void getSportClass(int score){
		
		HashMap<String, Object> maps=new HashMap<String, Object>();
		maps.put("partid", partid);
		maps.put("score", score);
		// On status 0, opens AddCourceActivity with the returned classid under "key" plus the
		// partid. Any other status shows the notclass toast, and a malformed reply shows the
		// network-error toast.
		new BaseAsyncTask("http://www.server.example/api/phone/save_body_testans", maps, HttpType.Post,"",this) {
			
			@Override
			public void handler(String param) {
				try {
					// Dismissed first, so the loading dialog opened in finish closes whichever
					// branch follows.
					mydialog.dismiss();
					JSONObject res=new JSONObject(param);
					
					if(res.getInt("status")==0){
						int classid=res.getInt("classid");
						Intent intent=new Intent(SteelActivity.this,AddCourceActivity.class);
						intent.putExtra("key", classid);
						intent.putExtra("partid", partid);
						startActivity(intent);
					}
					else{
						ToastManager.show(SteelActivity.this,getResources().getString(R.string.notclass),2000);
					}
				} catch (JSONException e) {
					ToastManager.show(SteelActivity.this,getResources().getString(R.string.wangluoyic),2000);
				}
			}
		}.execute("");
		
	}
	/**
	 * Pairs checkboxes and questions by index, so the adapter's checkbox order must match the
	 * flattened question order. Ticks [on, off, on] with scores 2, 3, 5 give 2+5 = 7. More
	 * checkboxes than questions would throw IndexOutOfBoundsException.
	 */
	int getScore(List<CheckBox> mlist,List<Test> ques){
		int score=0;
		for(int i=0;i<mlist.size();i++){
			if(mlist.get(i).isChecked()){
				score+=ques.get(i).getScore();
			}
		}
		return score;
	}
	/**
	 * Flattens each group's questions in order, which is the order getScore expects.
	 */
	List<Test> getQues(List<TestList> queslist){
		List<Test> mylist=new ArrayList<Test>();
		for(TestList mlist:queslist){
			mylist.addAll(mlist.getData());
		}
		return mylist;
	}
	/**
	 * 获取部位问题
	 */
	void getTextQues(){
		HashMap<String, Object> maps=new HashMap<String, Object>();
		// Captures the part id at request time. The handler compares it with partid, so replies
		// for a part that is no longer current are dropped.
		final int asked=partid;
		maps.put("partid", partid);
		new BaseAsyncTask("http://www.server.example/api/phone/get_bodypart_testques", maps, HttpType.Get,"",this) {
			
			@Override
			public void handler(String param) {
				try{
					JSONObject res=new JSONObject(param);
					if(res.getInt("status")==0 && asked==partid){
						// An empty data string shows nothing and no message; otherwise the whole
						// reply is parsed with Gson into QuestionObj.
						if(!res.getString("data").equals("")){
							
							Gson gson=new Gson();
							QuestionObj questions=gson.fromJson(param, QuestionObj.class);
							adapter=new TestAdapter(questions.getData(), SteelActivity.this);
							dialogManager.setListAdapter(adapter);
							dialogManager.setHeight(fill);
							dialogManager.showTest();
						}
					}
				}
				catch(Exception e){
					ToastManager.show(SteelActivity.this,getResources().getString(R.string.wangluoyic),2000);
				}
			}
		}.execute("");
	}
	
	
	/**
	 * 获取部位Id
	 * @param partnm
	 */
	int getBody(String partnm){
		SeriableDataBase db=new SeriableDataBase();
		List<LinkedHashMap> result=(List<LinkedHashMap>) db.getStoreObj(Cons.BODYPARTFILE);
		if(result==null) // the parts are not stored yet
			return -1;
		// Linear search of the stored part list by name; the first entry whose partnm equals the
		// button text wins.
		for(LinkedHashMap item:result){
			
			String value=item.get("partnm").toString();
			if(value.equals(partnm)){
				// The id is parsed as a double and truncated, so a stored value such as "12.0"
				// yields 12.
				return (int)Double.parseDouble(item.get("id").toString());
				
			}
		}
		return -1;
	}
	@Override
	public void onClick(View v) {
		// ll_exit closes the activity. Each part button selects itself and clears the other
		// buttons of its own panel group, leaving other groups unchanged.
		switch(v.getId()){
		case R.id.ll_exit:
			finish();
			break;
		case R.id.bt_thigh:
			selectPart(btThigh,btKnee,btAnkle,btFoot);
			break;
		case R.id.bt_knee:
			selectPart(btKnee,btThigh,btAnkle,btFoot);
			break;
		case R.id.bt_ankle:
			selectPart(btAnkle,btThigh,btKnee,btFoot);
			break;
		case R.id.bt_foot:
			selectPart(btFoot,btThigh,btKnee,btAnkle);
			break;
		case R.id.bt_head:
			selectPart(btHead,btNeck);
			break;
		case R.id.bt_neck:
			selectPart(btNeck,btHead);
			break;
		case R.id.bt_harness:
			selectPart(btHarness,btWaist);
			break;
		case R.id.bt_waist:
			selectPart(btWaist,btHarness);
			break;
		case R.id.bt_arm:
			selectPart(btuArm,btForearm,btWrist,btFinger);
			break;
		case R.id.bt_forearm:
			selectPart(btForearm,btuArm,btWrist,btFinger);
			break;
		case R.id.bt_wrist:
			selectPart(btWrist,btuArm,btForearm,btFinger);
			break;
		case R.id.bt_finger:
			selectPart(btFinger,btuArm,btForearm,btWrist);
			break;
		}
	}
	/**
	 * Shows one part panel and hides the other three.
	 */
	void showPart(LinearLayout show,LinearLayout gone1,LinearLayout gone2,LinearLayout gone3){
		show.setVisibility(View.VISIBLE);
		gone1.setVisibility(View.GONE);
		gone2.setVisibility(View.GONE);
		gone3.setVisibility(View.GONE);
	}
	/**
	 * Used for the two-button groups, head/neck and harness/waist; selected text gets the colour
	 * 0xfffc384e.
	 */
	void selectPart(Button select,Button normal){
		select.setSelected(true);
		select.setTextColor(0xfffc384e);
		normal.setSelected(false);
		normal.setTextColor(Color.BLACK);
	}
	/**
	 * Used for the four-button groups, the arm and leg sub-parts.
	 */
	void selectPart(Button select,Button normal1,Button normal2,Button normal3){
		select.setSelected(true);
		normal1.setSelected(false);
		normal2.setSelected(false);
		normal3.setSelected(false);
		select.setTextColor(0xfffc384e);
		normal1.setTextColor(Color.BLACK);
		normal2.setTextColor(Color.BLACK);
		normal3.setTextColor(Color.BLACK);
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so a newer instance created
		// meanwhile keeps its reference.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
