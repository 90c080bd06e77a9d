/*
 * Lists six body areas as rows and opens PartActivity for the tapped one. Row icons, shown titles
 * and lookup names come from three parallel arrays indexed by list position. The lookup name is
 * matched against the stored body-part list to get the id passed on; an unknown part shows a toast
 * instead.
 */
package com.example.freemove;

import adapter.SubmitAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import comm.CommHelper;
import comm.SeriableDataBase;

import constant.Cons;

import helper.ToastManager;

import java.util.LinkedHashMap;
import java.util.List;

public class WeightActivity extends Activity implements OnItemClickListener{
	private ListView lvSubmit;
	private RelativeLayout layout_actionbar;
	public static WeightActivity instance;
	/**
	 * Six icons, one per row, in the same order as titles and parts.
	 */
	private int[] res=new int[]{R.drawable.submit_icon1,R.drawable.submit_icon2,R.drawable.submit_icon5,
			R.drawable.submit_icon7,R.drawable.submit_icon8,R.drawable.submit_icon9};
	public static  int[]  titles=new int[]{
		R.string.submit_item1,
		R.string.submit_item2,
		R.string.submit_item5,
		R.string.submit_item7,
		R.string.submit_item8,
		R.string.submit_item9
	};
	/**
	 * Names matched against the stored part list; index i must describe the same area as
	 * titles[i].
	 */
	public static int[] parts=new int[]{
		R.string.jingjian,
		R.string.yaobeibu,
		R.string.yaofubu,
		R.string.datui,
		R.string.tunbu,
		R.string.shangbi
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_weight);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		instance=this;
		
		initView();
	}
	
	private void initView(){
		lvSubmit=(ListView) findViewById(R.id.lv_submit);
		layout_actionbar=(RelativeLayout) findViewById(R.id.layout_actionbar);
		layout_actionbar.setBackgroundResource(CommHelper.getSysColor(CommHelper.getGender(this)));
		lvSubmit.setOnItemClickListener(this);
		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		// Row height chosen so six rows fill ten elevenths of the display: 1920 * 10 / 11 = 1745,
		// then / 6 = 290 pixels.
		int lhei=height*10/11/6;
		int[] resLine={R.drawable.underline1,R.drawable.underline2,R.drawable.underline3,
				R.drawable.underline4,R.drawable.underline5};
		SubmitAdapter adapter=new SubmitAdapter(res,titles, this,lhei,resLine);
		lvSubmit.setAdapter(adapter);
		findViewById(R.id.ll_exit_cource).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeightActivity.this.finish();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes parts for the lookup and titles for the name shown on the next screen.
		String title=getResources().getString(parts[position]);
		String showtitle=getResources().getString(titles[position]);
		int partid=getBody(title);
		// getBody returns -1 when the part list is not stored or the name is absent.
		if(partid>0){
			Intent part=new Intent(this,PartActivity.class);
			part.putExtra("part", partid);
			part.putExtra("partnm", showtitle);
			startActivity(part);
		}
		else{
			ToastManager.show(this,getResources().getString(R.string.select_test),2000);
		}
	}
	/**
	 * Returns the first stored entry whose partnm matches. The id is parsed as a double and
	 * truncated, so "4.0" gives 4.
	 */
	int getBody(String partnm){
		SeriableDataBase db=new SeriableDataBase();
		List<LinkedHashMap> result=(List<LinkedHashMap>) db.getStoreObj(Cons.BODYPARTFILE);
		if(result==null) // the parts are not stored yet
			return -1;
		for(LinkedHashMap item:result){
			
			String value=item.get("partnm").toString();
			if(value.equals(partnm)){
				return (int)Double.parseDouble(item.get("id").toString());
				
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if no newer instance has replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
