/*
 * Robolectric tests of the main screen, run against a stub HTTP server that is started fresh for
 * each test and stopped afterwards. setUp logs in to get a token. Tests can use that token in
 * Waits.api calls to change server state before or while the activity loads. Each test builds
 * MainActivity and uses Waits.until to poll until asynchronous loads reach views, toasts,
 * preferences or the local database. It then checks rows, dialogs and the intents the activity
 * started. The helpers read row text, wait for the plan list to lay out a given number of rows,
 * pop the next started intent, and click a dialog button.
 */
package com.example.freemove;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import comm.DatabaseHelper;
import comm.SeriableDataBase;
import constant.Cons;
import helper.SPHelper;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 800dp height leaves room for every plan row to be laid out as a child view, which
 * matters because plans() counts laid-out children and not only adapter items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityTest {

	/**
	 * Some tests stop this server partway through to force network errors, and one test replaces
	 * it with a newly started server, so tearDown stops whichever instance is current.
	 */
	private StubServer server;
	private Context ctx;
	/**
	 * This token is passed as mtoken in direct API calls, so server changes made by a test apply
	 * to the same member the screen shows.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ctx = RuntimeEnvironment.getApplication();
		token = Waits.login(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The cast means the id must name a TextView or a subclass such as a Button, which is how
	 * dialog button labels are read elsewhere in these tests.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The plan list once it has shown n rows. */
	private static ListView plans(MainActivity a, int n) throws Exception {
		// Both the adapter count and the laid-out child count must equal n, because getChildAt
		// needs real row views. With n = 0 the wait still needs a non-null adapter that reports
		// zero rows.
		ListView lv = (ListView) a.findViewById(R.id.lv_plan);
		Waits.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
		return lv;
	}

	/**
	 * The shadow removes the intent it returns, so each call yields the following start or null;
	 * answerExpired relies on null to show that a tap started nothing.
	 */
	private static Intent next(MainActivity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The click runs the button's listener at once, on the calling thread.
	 */
	private static void press(Dialog d, int button) {
		d.findViewById(button).performClick();
	}

	@Test
	public void mainScreenTabsGuidePartsAndBack() throws Exception {
		// The female setting makes both tab icons come from the red set; the second activity at
		// the end of this test uses M and expects blue.
		SPHelper.setDetailMsg(ctx, "gender", "F");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_home);
		RadioButton home = (RadioButton) a.findViewById(R.id.main_tab_home);
		RadioButton mine = (RadioButton) a.findViewById(R.id.main_tab_mine);
		// Both pager pages are inflated during setup, so lists on the home page and on the mine
		// page can be found from the activity.
		assertTrue(a.findViewById(R.id.lv_plan) != null && a.findViewById(R.id.lv_mine) != null);
		// Clicking the tab moves the pager, and moving the pager checks the matching tab, so the
		// two stay in step in both directions.
		mine.performClick();
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(0);
		assertTrue(home.isChecked());
		// Index 1 of the relative compound drawables is the top drawable, the icon above the tab
		// label.
		assertEquals(R.drawable.bt_home_red, shadowOf(home.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
		assertEquals(R.drawable.bt_mine_red, shadowOf(mine.getCompoundDrawablesRelative()[1]).getCreatedFromResId());

		// The guide overlay shows on this first start and a tap hides it; the activity built later
		// in this test starts with it gone.
		View guide = a.findViewById(R.id.layouter_nav1);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		// The body part list is stored asynchronously; the config flag turning "1" marks that the
		// list is ready. "0" is only the default returned while the key is missing.
		Waits.until(() -> "1".equals(SPHelper.getDetailMsg(ctx, "config", "0")));
		// In the stored object's string form each part appears as "partnm=<name>}". The closing
		// brace stops a name from matching the start of a longer one. Names are checked from
		// WeightActivity.parts and from the twelve button labels of activity_steel.
		String names = new SeriableDataBase().getStoreObj(Cons.BODYPARTFILE).toString();
		for (int id : WeightActivity.parts)
			assertTrue(names.contains("partnm=" + a.getString(id) + "}"));
		// The layout is inflated without a parent only so the button labels can be read.
		View steel = LayoutInflater.from(a).inflate(R.layout.activity_steel, null);
		for (int id : new int[] { R.id.bt_head, R.id.bt_neck, R.id.bt_harness, R.id.bt_waist, R.id.bt_arm, R.id.bt_forearm,
				R.id.bt_wrist, R.id.bt_finger, R.id.bt_thigh, R.id.bt_knee, R.id.bt_ankle, R.id.bt_foot })
			assertTrue(names.contains("partnm=" + text(steel, id) + "}"));

		// The first back press only shows the next_exit toast. A second press then finishes the
		// activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Waits.until(() -> a.getString(R.string.next_exit).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		SPHelper.setDetailMsg(ctx, "gender", "M");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.layouter_nav1).getVisibility());
		RadioButton home2 = (RadioButton) again.findViewById(R.id.main_tab_home);
		assertEquals(R.drawable.bt_home_blue, shadowOf(home2.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
	}

	@Test
	public void homeShowsCheckInsRowsAndPlans() throws Exception {
		// Plan 1 is marked finished on the server before the activity loads, so the rows checked
		// below reflect the server state after that call.
		Waits.api("/api/phone/finish_plan?planid=1&mtoken=" + token);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView sports = (ListView) a.findViewById(R.id.lv_sports);
		// The check-in list is filled asynchronously, so the test waits for both of its rows and
		// for the first row's count text.
		Waits.until(() -> sports.getChildCount() == 2 && text(sports.getChildAt(0), R.id.tv_count).equals("打卡4天"));
		ListView lv = plans(a, 3);
		View row = lv.getChildAt(0);
		assertEquals("颈部舒缓", text(row, R.id.tv_title));
		assertEquals("共3个动作", text(row, R.id.tv_count));
		assertEquals("完成7/21天", text(row, R.id.tv_finish));
		// The bar's max is the plan length and its progress is the days done, matching the 7 of 21
		// shown in tv_finish.
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress);
		assertEquals(21, bar.getMax());
		assertEquals(7, bar.getProgress());
		// The overtime marker is hidden on the first row and shown on the third. The third row is
		// the expired plan used by answerExpired.
		assertEquals(View.GONE, row.findViewById(R.id.iv_overtime).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.iv_overtime).getVisibility());

		// The position argument picks the behaviour. Row 0 opens DailyActivity, and row 1 opens
		// StudyActivity with typ "qzjs".
		sports.performItemClick(sports.getChildAt(0), 0, 0);
		assertEquals(DailyActivity.class.getName(), next(a).getComponent().getClassName());
		sports.performItemClick(sports.getChildAt(1), 1, 1);
		Intent study = next(a);
		assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
		assertEquals("qzjs", study.getStringExtra("typ"));
		a.findViewById(R.id.ll_all_cource).performClick();
		assertEquals(CourceActivity.class.getName(), next(a).getComponent().getClassName());

		// A plan row passes its plan id, type string, class id and inter value to StudyActivity as
		// extras.
		lv.performItemClick(row, 0, 0);
		Intent plan = next(a);
		assertEquals(StudyActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("plan", plan.getStringExtra("typ"));
		assertEquals(1, plan.getIntExtra("planid", -1));
		assertEquals("0", plan.getStringExtra("plantyp"));
		assertEquals(1, plan.getIntExtra("classid", -1));
		assertEquals(10, plan.getIntExtra("inter", -1));
	}

	@Test
	public void longPressAsksThenDeletesPlan() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = plans(a, 3);
		lv.getChildAt(0).performLongClick();
		// ShadowDialog keeps the most recently shown dialog, which is the confirmation opened by
		// the long press.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.delplantitle), text(d.getWindow().getDecorView(), R.id.tv_title));
		// bt_exitplan dismisses the dialog without deleting anything; the list still has three
		// rows.
		press(d, R.id.bt_exitplan);
		assertFalse(d.isShowing());

		// Plan 1 is deleted directly on the server. The app's own delete of row 0 then fails and
		// shows the losser toast.
		Waits.api("/api/phone/del_plan_by_planid?planid=1&mtoken=" + token);
		lv.getChildAt(0).performLongClick();
		press(ShadowDialog.getLatestDialog(), R.id.bt_testagain);
		Waits.until(() -> a.getString(R.string.losser).equals(ShadowToast.getTextOfLatestToast()));

		// Row 1 holds plan 2, whose delete succeeds. Starting from three plans with 1 and 2 gone,
		// the reloaded list has one row, plan 3.
		lv.getChildAt(1).performLongClick();
		press(ShadowDialog.getLatestDialog(), R.id.bt_testagain);
		lv = plans(a, 1);
		assertEquals("颈肩塑形", text(lv.getChildAt(0), R.id.tv_title));
		// The trailing comma keeps this from matching other ids that start with 2, such as 21.
		assertFalse(Waits.api("/api/phone/get_user_plans?mtoken=" + token).toString().contains("\"planid\":2,"));
	}

	/** Taps the expired plan (row 2) and answers its dialog with the given button. */
	private MainActivity answerExpired(int button) throws Exception {
		// A new activity is built for each call, so the rows come from the server state at that
		// moment.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = plans(a, 3);
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertNull(next(a));
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d.getWindow().getDecorView();
		assertEquals(a.getString(R.string.retitle), text(v, R.id.tv_title));
		assertEquals(a.getString(R.string.replan), text(v, R.id.bt_testagain));
		assertEquals(a.getString(R.string.delplan), text(v, R.id.bt_exitplan));
		press(d, button);
		return a;
	}

	@Test
	public void expiredPlanIsReplanned() throws Exception {
		// Answering replan keeps three rows, and the expired row is reset to day 0 of 14 without
		// the overtime marker. The first plan of status 1 on the server then has class 7 and
		// plantyp "1".
		ListView lv = plans(answerExpired(R.id.bt_testagain), 3);
		Waits.until(() -> text(lv.getChildAt(2), R.id.tv_finish).equals("完成0/14天"));
		JSONObject p = Waits.api("/api/phone/get_user_plans?planstatus=1&mtoken=" + token).getJSONArray("data").getJSONObject(0);
		assertEquals(7, p.getInt("apm_class_id"));
		assertEquals("1", p.getString("plantyp"));
		assertEquals("颈肩塑形", text(lv.getChildAt(2), R.id.tv_title));
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.iv_overtime).getVisibility());
	}

	@Test
	public void expiredPlanIsDeleted() throws Exception {
		// Answering delplan shrinks the list to two rows, and plan 3 is gone from the server's
		// list.
		plans(answerExpired(R.id.bt_exitplan), 2);
		assertFalse(Waits.api("/api/phone/get_user_plans?mtoken=" + token).toString().contains("\"planid\":3,"));
	}

	@Test
	public void planListErrorEmptyAndReload() throws Exception {
		// An empty token makes the plan request fail. The activity shows getplanerror and sets no
		// adapter on the plan list.
		SPHelper.setBaseMsg(ctx, "mtoken", "");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		Waits.until(() -> a.getString(R.string.getplanerror).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) a.findViewById(R.id.lv_plan)).getAdapter());

		// With all three plans deleted on the server and the token restored, the restart cycle
		// reloads the list, which must show an adapter with zero rows.
		for (int id = 1; id <= 3; id++)
			Waits.api("/api/phone/del_plan_by_planid?planid=" + id + "&mtoken=" + token);
		SPHelper.setBaseMsg(ctx, "mtoken", token);
		c.pause().stop().restart().start().resume();
		plans(a, 0);

		// After the server stops, the same restart cycle triggers a reload that fails with the
		// wangluoyic toast.
		server.stop();
		c.pause().stop().restart().start().resume();
		Waits.until(() -> a.getString(R.string.wangluoyic).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dailyPageShowsExercisePageWithToken() throws Exception {
		// Gender M should give the sys_blue action bar checked below. The web view loads the
		// DAILY_MOVE address with the token appended.
		SPHelper.setDetailMsg(ctx, "gender", "M");
		DailyActivity d = Robolectric.buildActivity(DailyActivity.class).setup().get();
		assertEquals(Cons.DAILY_MOVE + token, shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(d.getString(R.string.sport_evreyday), text(d.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(R.color.sys_blue, shadowOf(d.findViewById(R.id.layout_actionbar).getBackground()).getCreatedFromResId());
		d.findViewById(R.id.ll_exit).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void visitsAreLoggedAndUploaded() throws Exception {
		// With the server down the visit cannot be uploaded, so exactly one row stays in
		// apm_sys_logs. It holds mid "1", desc firstpg, type visit and a positive timer.
		server.stop();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Waits.until(() -> a.getString(R.string.wangluoyic).equals(ShadowToast.getTextOfLatestToast()));
		SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery("select mid, desc, logtyp, timer from apm_sys_logs", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("1", c.getString(0));
		assertEquals("firstpg", c.getString(1));
		assertEquals("visit", c.getString(2));
		assertTrue(c.getLong(3) > 0);
		c.close();

		// Building a second activity once the server is back makes the stored visit go out. The
		// server counts two page views, one for each MainActivity built in this test.
		server = StubServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		Waits.until(() -> server.getPvTotal() == 2);
		// Each poll opens and closes its own cursor. The wait ends when every local log row has
		// been removed after the upload.
		Waits.until(() -> {
			Cursor n = db.rawQuery("select count(*) from apm_sys_logs", null);
			n.moveToFirst();
			int left = n.getInt(0);
			n.close();
			return left == 0;
		});
	}
}
