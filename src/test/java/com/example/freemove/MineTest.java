/*
 * Tests the mine tab of the main screen and the pages it opens. Before each test a stub server is
 * started and MainActivity is launched from Waits.loginScreen(). The view of its MineFragment is
 * stored, and the test waits until the tab's three rows are shown. Row 0 opens the message centre,
 * row 1 finished plans and row 2 settings. The tests click these rows, build any started activity
 * from its intent, and poll for asynchronous results with Waits.until. Some tests stop the server,
 * clear its notices or hold back AsyncTask work to check failures and late results.
 */
package com.example.freemove;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import fragment.MineFragment;
import helper.SPHelper;
import stub.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	private StubServer server;
	private ActivityController<MainActivity> ctl;
	private MainActivity main;
	/**
	 * This is set only when a MineFragment is among the activity's fragments. If none is found it
	 * stays null and the wait in setUp fails.
	 */
	private View mine;

	/** Logs the seed member in through the login screen and opens the mine tab's view. */
	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ctl = Robolectric.buildActivity(MainActivity.class, Waits.loginScreen()).setup();
		main = ctl.get();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MineFragment)
				mine = f.getView();
		// The tab's rows are filled asynchronously; all three must be laid out before a test
		// clicks them by index.
		Waits.until(() -> list(mine, R.id.lv_mine).getChildCount() == 3);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView list(View v, int id) {
		return (ListView) v.findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the row icon was created from. The tests use it to tell the man and
	 * woman icon sets apart.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Activities may start only after asynchronous work finishes, so this waits for one before
	 * removing it from the shadow's queue.
	 */
	private Intent next() throws Exception {
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mineTabShowsAvatarNameEmailAndGenderedRows() throws Exception {
		// The avatar is downloaded to a file whose path is stored under the detail key uri. A
		// non-empty file confirms the download wrote data.
		Waits.until(() -> SPHelper.getDetailMsg(main, "uri", "").endsWith("/avatar1.png"));
		assertTrue(new File(SPHelper.getDetailMsg(main, "uri", "")).length() > 0);
		final ImageView avatar = (ImageView) mine.findViewById(R.id.iv_icon);
		Waits.until(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32); // 64 px file at half size
		assertEquals("小明", text(mine, R.id.tv_name));
		assertEquals("demo@mail.example", text(mine, R.id.tv_email));
		ListView rows = list(mine, R.id.lv_mine);
		assertEquals("消息中心", text(rows.getChildAt(0), R.id.tv_title));
		assertEquals(R.drawable.icon_setting_man, icon(rows.getChildAt(2)));
		mine.findViewById(R.id.layout_info).performClick();
		assertEquals(InfoActivity.class.getName(), next().getComponent().getClassName());

		// Clearing the email and switching gender, then pausing and resuming, makes the tab
		// refresh. It shows the nobind text and the woman icons.
		SPHelper.setDetailMsg(main, "email", "");
		SPHelper.setDetailMsg(main, "gender", "F");
		ctl.pause().resume();
		Waits.until(() -> list(mine, R.id.lv_mine).getChildCount() == 3);
		assertEquals(main.getString(R.string.nobind), text(mine, R.id.tv_email));
		assertEquals(R.drawable.icon_notify_woman, icon(list(mine, R.id.lv_mine).getChildAt(0)));
	}

	@Test
	public void messageCentreListsNoticesOpensThemAndGoesBack() throws Exception {
		// The message centre opens as a view inside the same window, not as an activity, so its
		// list is looked up from the main decor view.
		list(mine, R.id.lv_mine).getChildAt(0).performClick();
		final ListView notices = list(main.getWindow().getDecorView(), R.id.lv_notify);
		assertTrue(notices.isShown());
		Waits.until(() -> notices.getChildCount() == 1);
		assertEquals("新课程上线", text(notices.getChildAt(0), R.id.tv_title));
		assertEquals("2024-05-10", text(notices.getChildAt(0), R.id.tv_time));
		assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

		// A notice click starts ReportActivity with the page name, the notice address and the
		// member's gender as extras.
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		Intent report = next();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("消息中心", report.getStringExtra("pagenm"));
		assertEquals("http://www.app.example/mapp/notice/2", report.getStringExtra("url"));
		assertEquals("M", report.getStringExtra("gender"));

		// The back control inside notifybg hides the notice list without finishing the activity.
		main.findViewById(R.id.notifybg).findViewById(R.id.ll_back).performClick();
		assertFalse(notices.isShown());

		// With the server stopped, reopening the message centre starts a reload that fails. The
		// test waits for its loading dialog to close, and the previous entry is still shown and
		// clickable.
		server.stop();
		list(mine, R.id.lv_mine).getChildAt(0).performClick();
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		notices.performItemClick(notices.getChildAt(0), 0, 0); // the entry still shown after a failed reload
		assertEquals("http://www.app.example/mapp/notice/2", next().getStringExtra("url"));
	}

	@Test
	public void avatarArrivingAfterTheTabIsGoneIsStillSaved() throws Exception {
		// AsyncTask work now runs only when runAll is called, which lets the test finish the
		// avatar download after the activity is gone.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// Clearing the stored path forces the new activity to fetch the avatar again.
		SPHelper.setDetailMsg(main, "uri", "");
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle(); // the avatar's name arrives and its download is queued
		// The activity is destroyed between the queued download and its execution. The path must
		// still be saved afterwards.
		again.pause().stop().destroy();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SPHelper.getDetailMsg(main, "uri", "").endsWith("/avatar1.png"));
	}

	@Test
	public void messageCentreWithoutNoticesKeepsTheEmptyView() throws Exception {
		// With no notices on the server, the notice list gets no adapter and the empty view stays
		// visible.
		server.clearNotices();
		list(mine, R.id.lv_mine).getChildAt(0).performClick();
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(list(main.getWindow().getDecorView(), R.id.lv_notify).getAdapter());
		assertTrue(main.findViewById(R.id.empty).isShown());
	}

	@Test
	public void finishedPlansListsPlansWithStatusZero() throws Exception {
		list(mine, R.id.lv_mine).getChildAt(1).performClick();
		// BuildActivity is built from the intent that row 1 started, so it receives that intent's
		// extras.
		final BuildActivity build = Robolectric.buildActivity(BuildActivity.class, next()).setup().get();
		final ListView plans = list(build.getWindow().getDecorView(), R.id.lv_finish);
		Waits.until(() -> plans.getChildCount() > 0);
		// The adapter holds exactly one plan, and its row shows the course name, the day count and
		// the date.
		assertEquals(1, plans.getAdapter().getCount());
		assertEquals("腰部放松", text(plans.getChildAt(0), R.id.tv_course));
		assertEquals("14天", text(plans.getChildAt(0), R.id.bt_day));
		assertEquals("2024-02-01", text(plans.getChildAt(0), R.id.tv_time));
		build.findViewById(R.id.ll_exit).performClick();
		assertTrue(build.isFinishing());
	}

	@Test
	public void settingsAboutUpdateAndLogOut() throws Exception {
		// The settings panel is shown inside the main activity, so its about row can be found from
		// main.
		list(mine, R.id.lv_mine).getChildAt(2).performClick();
		View about = main.findViewById(R.id.linear_about);
		assertTrue(about.isShown());
		about.performClick();
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
		assertEquals("关于我们", text(page.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("版本：1.0", text(page.getWindow().getDecorView(), R.id.tv_version));
		page.findViewById(R.id.ll_exit).performClick();
		assertTrue(page.isFinishing());

		// The update row reads check-for-update under the versionStatus stored by default; the
		// last-but-one test changes it.
		assertEquals("检查更新", text(main.getWindow().getDecorView(), R.id.tv_updata));
		main.findViewById(R.id.layout_updata).performClick();
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the update dialog downloads the package and starts an ACTION_VIEW intent with
		// the Android package MIME type. The file it points at holds the stub server's placeholder
		// bytes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("placeholder apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		main.findViewById(R.id.bt_exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exitsys), shadowOf(ask).getMessage().toString());
		// Confirming exit opens AppActivity, finishes main and stores empty strings for ischecked,
		// mtoken and uid. The "x" defaults show that the keys were set empty rather than removed.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(AppActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", SPHelper.getDetailMsg(main, "ischecked", "x"));
		assertEquals("", SPHelper.getBaseMsg(main, "mtoken", "x"));
		assertEquals("", SPHelper.getBaseMsg(main, "uid", "x"));
	}

	@Test
	public void updateRowSaysNoUpdateWithoutANewerVersion() throws Exception {
		// The stored status is read when the activity is built, so a new MainActivity is needed
		// for the row to show noupdate.
		SPHelper.setBaseMsg(main, "versionStatus", 1);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.noupdate), text(main.getWindow().getDecorView(), R.id.tv_updata));
	}

	@Test
	public void recommendOpensTheReportPageWithTitleColourAndBack() throws Exception {
		list(mine, R.id.lv_mine).getChildAt(2).performClick();
		// Recommend starts ReportActivity with a title and an address. The page also paints its
		// action bar sys_blue and loads that address into the web view.
		main.findViewById(R.id.set_recommed).performClick();
		ReportActivity page = Robolectric.buildActivity(ReportActivity.class, next()).setup().get();
		View v = page.getWindow().getDecorView();
		assertEquals("我要推荐", text(v, R.id.tv_title));
		assertEquals(page.getResources().getColor(R.color.sys_blue),
				((ColorDrawable) v.findViewById(R.id.layout_actionbar).getBackground()).getColor());
		assertEquals("http://www.app.example/mapp/zouku", shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.ll_exit).performClick();
		assertTrue(page.isFinishing());
	}
}
