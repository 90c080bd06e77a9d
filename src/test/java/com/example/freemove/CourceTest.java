/*
 * Robolectric tests of the course screens: choosing a course, the body figure and its
 * questionnaire, the shape list, the part class list with its filters, and the add-class screen.
 * Each test runs against a fresh StubServer with a logged-in token, and setUp writes foo.ser from
 * the server's body parts. Screens are started directly and followed through the intents they
 * queue, the toasts they show and the plans the server then reports.
 */
package com.example.freemove;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import comm.FileUtils;
import comm.SeriableDataBase;
import helper.SPHelper;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourceTest {

	private StubServer server;
	private Context ctx;
	private String token;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// SPHelper writes made through the application context reach the same preference files the
		// started activities read.
		ctx = RuntimeEnvironment.getApplication();
		token = Waits.login(ctx);
		// foo.ser as MainActivity's get_body_parts handler writes it
		String parts = Waits.api("/api/phone/get_body_parts").get("data").toString();
		// Passing ArrayList's raw class makes Gson build a list of generic JSON objects.
		new SeriableDataBase().storeObj(new Gson().fromJson(parts, new ArrayList<Object>().getClass()), "foo.ser");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T extends Activity> T start(Class<T> c, Object... extras) {
		Intent i = new Intent(ctx, c);
		// extras are key and value pairs. An Integer value becomes an int extra, anything else is
		// cast to String, and an odd count throws. setup runs the activity through create, start
		// and resume.
		for (int k = 0; k < extras.length; k += 2)
			if (extras[k + 1] instanceof Integer)
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			else
				i.putExtra((String) extras[k], (String) extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent next(Activity a, Class<?> c) {
		// Consumes the next started intent; if none is queued the result is null and the test
		// fails with a NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void toast(Activity a, int res) throws Exception {
		Waits.until(() -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Only an ACTION_DOWN is dispatched; the zone tests assert right after the press.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static int visible(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Waits for the question dialog, ticks the answers shown with these texts and taps finish. */
	private static Dialog answer(String... conts) throws Exception {
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_test) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.lv_test);
		for (String c : conts) {
			ArrayList<View> found = new ArrayList<View>();
			// FIND_VIEWS_WITH_TEXT matches any view whose text contains c, ignoring case. The
			// parent's first child of the first match is clicked, and no match throws.
			lv.findViewsWithText(found, c, View.FIND_VIEWS_WITH_TEXT);
			((ViewGroup) found.get(0).getParent()).getChildAt(0).performClick();
		}
		d.findViewById(R.id.bt_finish).performClick();
		return d;
	}

	private static int shown(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		d.findViewById(R.id.lv_test).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Rows are built with getView and no convert view, so names are read even for rows that
		// are not laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.classnm)).getText().toString());
		return out;
	}

	/** Opens a filter popup of the part screen, picks a row and waits for the list to reload. */
	private static void pick(PartActivity a, int header, int pos) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.classlist);
		// A reload is detected by a new adapter object on the list, not by changed rows.
		Adapter before = list.getAdapter();
		a.findViewById(header).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.lv_content);
		// performItemClick gets a freshly built row view for the chosen position.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Waits.until(() -> list.getAdapter() != before);
	}

	@Test
	public void courseScreenOpensBothCoursesAndBothExitsClose() {
		CourceActivity a = start(CourceActivity.class);
		a.findViewById(R.id.iv_cource1).performClick();
		next(a, SteelActivity.class);
		// Each course image writes its index to the Detail cource key and opens its screen: 0 with
		// SteelActivity, 1 with WeightActivity.
		assertEquals(0, SPHelper.getDetailMsg(a, "cource", -1));
		a.findViewById(R.id.iv_cource2).performClick();
		next(a, WeightActivity.class);
		assertEquals(1, SPHelper.getDetailMsg(a, "cource", -1));
		a.findViewById(R.id.ll_exit_cource).performClick();
		assertTrue(a.isFinishing());
		// A second instance is needed to check the other exit, since the first one is already
		// finishing.
		CourceActivity b = start(CourceActivity.class);
		b.findViewById(R.id.ll_exit).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void figureZonesShowTheirPanelAndButtonsSelectWithinGroup() {
		SteelActivity a = start(SteelActivity.class);
		View body = a.findViewById(R.id.frame_body);
		int w = body.getWidth(), h = body.getHeight(), top = body.getTop(), screen = a.height;
		// Touches are placed by fractions of the body view and of the activity's height field:
		// upper centre for the head, a point left of centre further down for the arm, three
		// quarters down the screen for the leg. Each touch shows its own panel and hides the one
		// before.
		touch(body, w / 2, top + screen / 11 + h / 12);
		assertEquals(View.VISIBLE, visible(a, R.id.layout_head));
		touch(body, w * 5 / 16, top + screen / 11 + h * 5 / 12);
		assertEquals(View.VISIBLE, visible(a, R.id.layout_arm));
		assertEquals(View.GONE, visible(a, R.id.layout_head));
		touch(body, w / 2, screen * 3 / 4);
		assertEquals(View.VISIBLE, visible(a, R.id.layout_leg));
		assertEquals(View.GONE, visible(a, R.id.layout_arm));
		// Drawing the figure into a bitmap runs its onDraw after the touches.
		a.findViewById(R.id.view_person).draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));

		Button thigh = (Button) a.findViewById(R.id.bt_thigh), knee = (Button) a.findViewById(R.id.bt_knee),
				head = (Button) a.findViewById(R.id.bt_head);
		thigh.performClick();
		knee.performClick();
		head.performClick();
		// Knee clears thigh while head stays selected alongside knee, which is the within-group
		// rule named in the test.
		assertTrue(knee.isSelected() && head.isSelected());
		assertFalse(thigh.isSelected());
	}

	@Test
	public void bodyTestSendsSummedScoreAndOpensTheClass() throws Exception {
		SteelActivity a = start(SteelActivity.class);
		a.findViewById(R.id.bt_neck).performClick();
		a.findViewById(R.id.bt_conf).performClick();
		// The neck question appears exactly once; ticking two answers and finishing leads to
		// AddCourceActivity.
		assertEquals(1, shown(answer("偶尔疼痛", "久坐后僵硬"), "颈部疼痛情况"));
		Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, AddCourceActivity.class);
		assertEquals(2, i.getIntExtra("key", -1)); // 1 + 1: level 1 class of part 2
		assertEquals(2, i.getIntExtra("partid", -1));
	}

	@Test
	public void partsInTwoGroupsTestTheLastOne() throws Exception {
		SteelActivity a = start(SteelActivity.class);
		a.findViewById(R.id.bt_neck).performClick();
		a.findViewById(R.id.bt_waist).performClick();
		a.findViewById(R.id.bt_conf).performClick();
		// With neck and waist both chosen, only the waist question appears, and the result points
		// at part 4 with class key 3.
		assertEquals(1, shown(answer("经常疼痛", "久坐后僵硬"), "腰部疼痛情况"));
		Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, AddCourceActivity.class);
		assertEquals(3, i.getIntExtra("key", -1));
		assertEquals(4, i.getIntExtra("partid", -1));
	}

	@Test
	public void bodyTestErrorsAreToasted() throws Exception {
		SteelActivity a = start(SteelActivity.class);
		// Errors in order: no part chosen gives chosebody; the head button relabelled and then
		// selected gives bodyerror; the neck with a single answer gives notclass and starts
		// nothing.
		a.findViewById(R.id.bt_conf).performClick();
		toast(a, R.string.chosebody);
		Button head = (Button) a.findViewById(R.id.bt_head);
		head.setText("眉毛");
		head.performClick();
		a.findViewById(R.id.bt_conf).performClick();
		toast(a, R.string.bodyerror);
		a.findViewById(R.id.bt_neck).performClick();
		a.findViewById(R.id.bt_conf).performClick();
		answer("偶尔疼痛");
		toast(a, R.string.notclass);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void shapeListOpensPartWithStoredId() throws Exception {
		File parts = new File(new FileUtils("store").getFilePath() + "foo.ser");
		// Moving foo.ser aside and back around the first click tests both branches of the same
		// row: without the file the row toasts select_test, and with it the row opens
		// PartActivity.
		File kept = new File(parts.getPath() + ".kept");
		assertTrue(parts.renameTo(kept)); // not stored yet
		WeightActivity a = start(WeightActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_submit);
		// The shape list has six rows whether or not foo.ser exists.
		assertEquals(6, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(3);
		toast(a, R.string.select_test);
		assertTrue(kept.renameTo(parts));
		shadowOf(lv).performItemClick(3);
		Intent i = next(a, PartActivity.class);
		assertEquals(9, i.getIntExtra("part", -1));
		assertEquals(a.getString(R.string.submit_item7), i.getStringExtra("partnm"));
	}

	@Test
	public void partClassesFilterKeepEachOtherAndOpenDetails() throws Exception {
		// cource 1 is what the course screen stores for its second image, and it is set before
		// this screen starts.
		SPHelper.setDetailMsg(ctx, "cource", 1);
		PartActivity a = start(PartActivity.class, "part", 9, "partnm", "大腿塑形");
		ListView list = (ListView) a.findViewById(R.id.classlist);
		Waits.until(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("大腿塑形", "大腿器械训练"), names(list));
		// Filters combine. The power choice in row 3 empties the list and shows noremind;
		// resetting the tool filter to row 0 then brings back only the class that matches the kept
		// power choice, and both headers show the current choices.
		pick(a, R.id.layout_tool, 1);
		assertEquals(Arrays.asList("大腿器械训练"), names(list));
		pick(a, R.id.layout_power, 3);
		assertEquals(View.VISIBLE, visible(a, R.id.noremind));
		assertEquals(View.GONE, list.getVisibility());
		pick(a, R.id.layout_tool, 0);
		assertEquals(Arrays.asList("大腿塑形"), names(list));
		assertEquals(View.GONE, visible(a, R.id.noremind));
		assertEquals("全部器械", ((TextView) a.findViewById(R.id.tv_tool)).getText().toString());
		assertEquals("低强度", ((TextView) a.findViewById(R.id.tv_power)).getText().toString());
		// The remaining class opens AddCourceActivity with class key 5 and part 9.
		shadowOf(list).performItemClick(0);
		Intent i = next(a, AddCourceActivity.class);
		assertEquals(5, i.getIntExtra("key", -1));
		assertEquals(9, i.getIntExtra("partid", -1));
	}

	@Test
	public void addingTheClassCreatesThePlanAndClosesCourseScreens() throws Exception {
		SPHelper.setDetailMsg(ctx, "cource", 1);
		// The course and shape screens are started first so the test can check that adding a class
		// finishes them too.
		CourceActivity cource = start(CourceActivity.class);
		WeightActivity weight = start(WeightActivity.class);
		AddCourceActivity a = start(AddCourceActivity.class, "key", 6, "partid", 9);
		TextView title = (TextView) a.findViewById(R.id.tv_title);
		Waits.until(() -> title.getText().length() > 0);
		assertEquals("大腿器械训练", title.getText().toString());
		assertEquals("共21天", ((TextView) a.findViewById(R.id.tv_finish)).getText().toString());
		assertEquals("共2个动作", ((TextView) a.findViewById(R.id.tv_group)).getText().toString());
		a.findViewById(R.id.bt_add).performClick();
		Waits.until(a::isFinishing);
		assertTrue(cource.isFinishing() && weight.isFinishing());
		boolean found = false;
		// The plan is confirmed on the server through the user plans API, using the saved token
		// and planstatus 1, by looking for class 6 with plantyp 1 and part 9.
		JSONArray plans = Waits.api("/api/phone/get_user_plans?planstatus=1&mtoken=" + token).getJSONArray("data");
		for (int i = 0; i < plans.length(); i++)
			found |= plans.getJSONObject(i).getInt("apm_class_id") == 6 && plans.getJSONObject(i).getString("plantyp").equals("1")
					&& plans.getJSONObject(i).getInt("partid") == 9;
		assertTrue(found);
	}

	@Test
	public void addErrorsAreToasted() throws Exception {
		// Without key and partid extras, the screen toasts wangluoyic and keeps bt_add disabled.
		AddCourceActivity a = start(AddCourceActivity.class);
		toast(a, R.string.wangluoyic);
		assertFalse(a.findViewById(R.id.bt_add).isEnabled());
		AddCourceActivity b = start(AddCourceActivity.class, "key", 5, "partid", 9); // seed plan 2 holds class 5
		TextView title = (TextView) b.findViewById(R.id.tv_title);
		Waits.until(() -> title.getText().length() > 0);
		b.findViewById(R.id.bt_add).performClick();
		// Adding class 5, which a seed plan already holds, toasts createplanerror and leaves the
		// screen open.
		toast(b, R.string.createplanerror);
		assertFalse(b.isFinishing());
	}
}
