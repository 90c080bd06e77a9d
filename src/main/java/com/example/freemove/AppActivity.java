/*
 * Login screen that signs a user in and then opens MainActivity. onCreate wires the views and
 * calls initStart, which downloads the region file only when it is missing or empty and records a
 * version status from the server's version data. The login button checks that both fields are
 * filled, then checkLoginMsg posts the credentials; on status 0 it stores the token, mid, uid and
 * pwd through SPHelper and calls down_mem_msg. down_mem_msg fetches the member profile, saves its
 * fields as detail preferences and calls autologin on success. The shared dialog is shown on click
 * and dismissed by whichever callback ends the flow.
 */
package com.example.freemove;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.FileUtils;
import comm.HttpType;

import helper.SPHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import constant.Cons;
import helper.ToastManager;

public class AppActivity extends ActionBarActivity implements View.OnClickListener{
	
	private LinearLayout regist;
	private Button bt_login;
	private final static int LOGIN_CODE=0;
	private final static int GET_INFO=1;
	private EditText et_mid;
	private EditText et_pwd;
	private FrameLayout layout_app;
	/**
	 * Loading dialog shared by onClick and both request callbacks; onClick replaces it with a
	 * fresh one before each login attempt, so callbacks always dismiss the one currently shown.
	 */
	private Dialog dialog;
	private LinearLayout ll_reset_secret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init();
		getSupportActionBar().hide();
		initStart();
	}

	/**
	 * 保存地区文件(不存在或为空时)和版本状态
	 */
	void initStart(){
		final FileUtils fileutils=new FileUtils("store");
		// File.length returns 0 both for an empty file and for a file that does not exist, so
		// either case triggers the download.
		if(new File(fileutils.getFilePath()+Cons.LOCAL).length()==0){
			new BaseAsyncTask(Cons.LOCATION_URL,new HashMap<String,Object>(),HttpType.Get,"",this) {
				@Override
				public void handler(String param) {
					try {
						// Only a reply with status 0 is written, as its raw JSON text in UTF-8;
						// any exception is swallowed, so the file stays empty and the download is
						// retried on the next launch.
						if(new JSONObject(param).getInt("status")==0)
							fileutils.writeToSDfromInput(Cons.LOCAL, new ByteArrayInputStream(param.getBytes("UTF-8")));
					} catch (Exception e) {
					}
				}
			}.execute("");
		}
		new BaseAsyncTask(Cons.GET_APPVERSION,new HashMap<String,Object>(),HttpType.Get,"",this) {
			@Override
			public void handler(String param) {
				try {
					JSONObject json=new JSONObject(param);
					int code=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					// versionStatus is 1 when the server versioncode is no higher than the
					// installed versionCode, otherwise 3 if force is "1" and 2 if not; e.g. server
					// 5, installed 4, force "0" gives 2.
					SPHelper.setBaseMsg(AppActivity.this, "versionStatus", json.getInt("versioncode")<=code?1:json.getString("force").equals("1")?3:2);
				} catch (Exception e) {
				}
			}
		}.execute("");
	}
	

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	private void init() {
		et_mid=(EditText)findViewById(R.id.et_mid);
		et_pwd=(EditText)findViewById(R.id.et_pwd);
		layout_app=(FrameLayout)findViewById(R.id.layout_app);
		bt_login=(Button)findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		regist=(LinearLayout)findViewById(R.id.regist);
		regist.setOnClickListener(this);
		ll_reset_secret=(LinearLayout)findViewById(R.id.ll_reset_secret);
		ll_reset_secret.setOnClickListener(this);
		// Gives the field a dialog from the start; onClick still creates a new one before each
		// login.
		dialog=CommHelper.createLoadingDialog(this, "", "F");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_login:
			dialog=CommHelper.createLoadingDialog(this, "", "F");
			dialog.show();
			String uid=et_mid.getText().toString();
			String pwd=et_pwd.getText().toString();
			// Empty input never reaches the server: the dialog just shown is dismissed and an
			// error toast appears.
			if(uid.equals("")||pwd.equals("")){
				dialog.dismiss();
				ToastManager.show(this, getResources().getString(R.string.userpwderror), 2000);
			}else{
				// isvalid is false here, so a failed request shows a network-error toast instead
				// of going on to MainActivity.
				checkLoginMsg(uid,pwd,false);
			}
			break;
		case R.id.regist:
			Intent regist=new Intent(this,RegistActivity.class);
			startActivity(regist);
			break;
		case R.id.ll_reset_secret:
			Intent reset=new Intent(this,ResetSecritActivity.class);
			startActivity(reset);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts uid and pwd as a login request. isvalid picks the failure path: false shows a
	 * network-error toast, true calls autologin anyway. Only status 0 leads on to down_mem_msg.
	 */
	void checkLoginMsg(final String uid,final String pwd,final boolean isvalid){
		Map<String,Object> maps =new HashMap<String,Object>();
		maps.put("uid", uid);
		maps.put("pwd",pwd );
		BaseAsyncTask bao =new BaseAsyncTask("http://www.fitness-api.example/api/mem/login_by_phone",maps , HttpType.Post,"",this) {

			@Override
			public void handler(String param) {
				// A null reply or one without the text "status" is treated as a network failure,
				// like a JSON parse error below.
				if(param!=null&&param.contains("status")){
					JSONObject pjsonObject;
					try{
						pjsonObject = new JSONObject(param);
						int status=pjsonObject.getInt("status");
						if(status==0){
							// On success the dialog stays open; down_mem_msg dismisses it when the
							// profile request finishes.
							String mtoken= pjsonObject.getString("mtoken");
							SPHelper.setBaseMsg(AppActivity.this, "mtoken", mtoken);
							String mid=pjsonObject.getString("mid");
							SPHelper.setBaseMsg(AppActivity.this, "mid", mid);
							SPHelper.setBaseMsg(AppActivity.this, "uid", uid);
							SPHelper.setBaseMsg(AppActivity.this, "pwd", pwd);
							down_mem_msg();
						}else{
							dialog.dismiss();
							// A readable reply with a non-zero status means the credentials were
							// rejected.
							ToastManager.show(AppActivity.this, getResources().getString(R.string.userpwdloser), 1000);
						}
					}catch (JSONException e) 
					{
						dialog.dismiss();
						if(!isvalid){
							ToastManager.show(AppActivity.this, getResources().getString(R.string.wangluoyic), 1000);
						}else{
							autologin();
						}
					}

				}else{
					dialog.dismiss();
					if(!isvalid){
						ToastManager.show(AppActivity.this, getResources().getString(R.string.wangluoyic), 1000);
					}else{
						autologin();
					}
				}
			}
			
		};
		bao.execute("");
	}
	void autologin()
	{
		// finish removes the login screen, so pressing back in MainActivity does not return to it.
		Intent main=new Intent(AppActivity.this,MainActivity.class );
		startActivity(main);
		finish();
	}
	void down_mem_msg()
	{
		// The ischecked flag is set before the profile request, so it is stored even if that
		// request fails.
		SPHelper.setDetailMsg(this, "ischecked", "true");
		Map<String,Object> maps =new HashMap<String,Object>();
		BaseAsyncTask bs=new BaseAsyncTask("http://www.fitness-api.example/api/mem/get_mems_info",maps ,HttpType.Get,"",this) {

			@Override
			public void handler(String param) {
				// Dismissing first clears the dialog on every outcome, including null and
				// unparsable replies.
				dialog.dismiss();
				if(param!=null){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(param);
						int status=jsonObject.getInt("status");
						if(status==0){
							String gender=jsonObject.getString("gender");
							String age=jsonObject.getString("age");
							String height=jsonObject.getString("height");
							String weight=jsonObject.getString("weight");
							String mobile=jsonObject.getString("mobile_no");
							String nc =jsonObject.getString("nc");
							String email=jsonObject.getString("email");
							SPHelper.setDetailMsg(AppActivity.this, "gender", gender);
							// A JSON null read with getString comes back as the text "null", so
							// that text marks an absent field. Numbers are parsed as doubles and
							// truncated, e.g. "172.5" is stored as 172.
							if(!age.equals("null"))
								SPHelper.setDetailMsg(AppActivity.this, "age",(int)Double.parseDouble( age));
							if(!height.equals("null"))
								SPHelper.setDetailMsg(AppActivity.this, "height", (int)Double.parseDouble( height));
							if(!weight.equals("null"))
								SPHelper.setDetailMsg(AppActivity.this, "weight",(int)Double.parseDouble( weight));
							if(!nc.equals("null"))
								SPHelper.setDetailMsg(AppActivity.this, "nc",nc);
							if(!email.equals("null"))
								SPHelper.setDetailMsg(AppActivity.this, "email",email);
								if(!gender.equals("null"))
									SPHelper.setDetailMsg(AppActivity.this, "gender", gender);
								if(mobile!=null)
									SPHelper.setDetailMsg(AppActivity.this, "mobile", mobile);
								// MainActivity opens only on status 0; every other path shows a
								// toast and stays on the login screen.
								autologin();
						}else{
							ToastManager.show(AppActivity.this, getResources().getString(R.string.wangluoyic), 1000);
						}

					}catch (JSONException e) {
						ToastManager.show(AppActivity.this, getResources().getString(R.string.wangluoyic), 1000);
					}
				}else{
					ToastManager.show(AppActivity.this, getResources().getString(R.string.wangluoyic), 1000);
				}
			}
			
		};
		bs.execute("");
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  return super.onKeyDown(keyCode, event);
		 }
}
