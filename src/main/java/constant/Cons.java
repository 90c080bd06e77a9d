/*
 * Holds the app's shared constants: server endpoint URLs, mostly built on BASE_URL, with some
 * written out in full or on other hosts, plus local names, tab indices and broadcast action
 * strings. Several URLs end in "=" or "?", so callers append the value.
 */
package constant;

public class Cons {
	//更新时间建议
	public final static String ADVISE="http://www.app.example/api/phone/get_advise"; 
	public final static String BODYPART="http://www.app.example/api/phone/get_body_parts";
	/**
	 * A bare file name, not a URL.
	 */
	public final static String BODYPARTFILE="foo.ser";
	public final static String BODYQUES="http://www.app.example/api/phone/get_bodypart_testques";
	public final static String BODYANS="http://www.app.example/api/phone/save_body_testans";
	public final static String PAICHENGTEST="http://www.app.example/api/phone/save_plantest_res";
	/**
	 * Same string as CREATE_PLAN, since BASE_URL plus "/api/phone/create_mem_plan" gives this
	 * exact literal.
	 */
	public final static String CREATEPLAN="http://www.app.example/api/phone/create_mem_plan";
	/**
	 * Both parts of each concatenation below are compile-time constants, so every joined URL is
	 * itself a constant inlined into classes that use it; changing the host means recompiling
	 * those classes.
	 */
	public static final String BASE_URL="http://www.app.example";
	/**
	 * On a separate assets host and ending in a slash, so a path is appended directly.
	 */
	public final static String DONW_PIC="http://assets.app.example/mem/";
	public static final String LOCATION_URL=BASE_URL+"/api/mem/get_areas";
	public static final String SEND_CODE=BASE_URL+"/api/mem/send_code";
	public static final String VALID_CODE=BASE_URL+"/api/mem/check_uid_code";
	public static final String REGIST_URL=BASE_URL+"/api/mem/register_by_phone";// 注册
	public static final String CHANGE_CODE=BASE_URL+"/api/mem/update_mem_pwd";// 修改密码
	public static final String GET_INFO=BASE_URL+"/api/mem/get_mems_info";// 获取个人信息
	public static final String UPDATE_INFO=BASE_URL+"/api/mem/up_mem_info";// 更改个人信息
	public final static String FINISH_PLAN=BASE_URL+"/api/phone/finish_plan";//打卡
	
	public static final String LOGIN_URL=BASE_URL+"/api/mem/login_by_phone";// 登录
	
	public final static String GET_PLANS=BASE_URL + "/api/phone/get_plan_by_planid";//获取计划详细信息
	
	public final static String UPLOAD_HEAD=BASE_URL+"/api/upload/save_mem_pic";// 上传头像
	public final static String CONF_SECRET=BASE_URL+"/api/mem/alter_mem_pwd";//验证原密码
	public final static String CHECK_PHONE=BASE_URL+"/api/mem/bind_phone";// 绑定电话号码
	public final static String CREATE_PLAN=BASE_URL+"/api/phone/create_mem_plan";//创建计划
	
	public final static String GETCLASSURL="http://www.app.example/api/phone/get_class_by_classid";
	public final static String PLANCLASS="http://www.app.example/api/phone/get_classes";
    /**
     * Equal to GETUSERPLAN; likewise CHANGE_EMAILNO equals VALID_CODE and CHANGE_EMAIL_CODE equals
     * NEXT_CODE.
     */
    public static final String PLAN_URL=BASE_URL+"/api/phone/get_user_plans";//获取用户计划
	public static final String CHANGE_EMAILNO=BASE_URL+"/api/mem/check_uid_code";//效验验证码
	public static final String CHANGE_EMAIL_CODE=BASE_URL+"/api/mem/sendcode_by_bindemail";//获取修改邮箱验证码
	public static final String CHECK_CODE=BASE_URL+"/api/mem/validate_code";//效验验证码
	public static final String NEXT_EMAIL=BASE_URL+"/api/mem/bind_email";//下一步成功邮箱修改
	public static final String NEXT_CODE=BASE_URL+"/api/mem/sendcode_by_bindemail";//发送绑定邮箱验证码
	
	/**
	 * USER_INFO and APP_SEX are plain names, not URLs.
	 */
	public static final String USER_INFO="appConf";
	public static final String APP_SEX="gender";// 性别
	/**
	 * Being a constant false, code guarded by if (isdev) is compiled out.
	 */
	public static final boolean isdev = false;
//获取计划
	public final static String GETUSERPLAN=BASE_URL+"/api/phone/get_user_plans";
	public final static String DELETE_PLAN=BASE_URL + "/api/phone/del_plan_by_planid";
	public static final String BIND_PHONE=BASE_URL+"/api/mem/sendcode_by_bindphone";// 发送绑定手机号验证码
	public static final String NOTIFY_URL=BASE_URL+"/api/mem/get_noticy_msg";// 获取系统消息
	/**
	 * Tab indices: home is 0, mine is 1.
	 */
	public static final int TAB_HOME=0;
	public static final int TAB_MINE=1;
	/**
	 * Ends with "mid=", so the id is concatenated on; DAILY_MOVE and DOWN_ANIMATE likewise take a
	 * token and a file name.
	 */
	public static final String REPORT_URL=BASE_URL+"/app/walkdata/report?platform=phone&mid=";
	public static final String RECOMMEN_URL=BASE_URL+"/mapp/zouku";
	public static final String DAILY_MOVE = BASE_URL + "/exercise?token=";
	public static final String QZJS_URL=BASE_URL+"/api/phone/get_scene_body_sport";
	/**
	 * Ends in "?", so the caller supplies the whole query string.
	 */
	public static final String NOTIFYTEXT=BASE_URL+"/mem/apptextshow?";
	public static final String UPLOAD_STEPDATA_URL="http://receive.app.example/ReceiveService.asmx/Receive";//上传步数
	public static final String LOCAL="local";
	public static final String PVCALURL=BASE_URL+"/api/mem/app_pv_total";
	public static final String UPLOAD_MAI_URL=BASE_URL+"/api/mem/app_pv_total_in_freedom";//上传主页使用数
	public static final String GETCARDDAY=BASE_URL+"/api/phone/get_mem_scanning_num"; // 获取用户激活天数
	public final static String DONWLOAD_HEAD=BASE_URL+"/api/mem/get_mem_pic";
	/**
	 * Intent action names; sender and receiver must use the identical string for a broadcast to
	 * match.
	 */
	public  static final String NORIFY_RECEIVER="android.action.NOTIFYRECEIVER";
	public final static String PROGRESS_MUSIC_ACTION="com.ct.dynamicui.PROGRESS_MUSIC_ACTION";
	//微信
	public static final String WEIXINGONGZHONGHAO="YOUR_WECHAT_APP_ID";
		
	
	public static final String GET_APPVERSION=BASE_URL+"/api/phone/get_app_version";// 安卓软件更新
	public static final String WEIBO="http://weibo.com/example_account";
	public static final String PROTOCOL = "http://www.app.example/mem/dzyprotocal";
	public static final String STEPS_RECEIVER="android.action.STEPSRECEIVER";
	public static final String DOWN_ANIMATE=BASE_URL + "/api/phone/down_sport_animate?filename=";
	public static final String DOWN_APP_URL = BASE_URL+"/app_down/MoveFreedom.apk";
}
