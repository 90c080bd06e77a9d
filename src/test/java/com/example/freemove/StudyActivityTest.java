/*
 * Drives StudyActivity under Robolectric against the local StubServer, which setUp starts and logs
 * the seed member into, and checks each kind of session: plan days with and without the periodic
 * test, a plan's last day, scene fitness, and error cases. The shadow of every media player the
 * activity creates is collected in players. Text watchers copy every text the two timer views are
 * given into count and rest, so tests can compare exact tick histories. A test calls start, which
 * clears both histories, before any play. play alternates between finishing started tracks and
 * waiting for the next timer change or new player.
 */
package com.example.freemove;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import comm.FileUtils;
import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

	private StubServer server;
	private String token;
	/**
	 * Shadows of every MediaPlayer the activity creates, in creation order, so players.get(0) is a
	 * session's first track and players.size() counts the tracks begun so far.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Every text set on R.id.backtimer (count) and R.id.txt_backtimer (rest), appended on each
	 * change, including repeats of the same text such as "0", "0".
	 */
	private final List<String> count = new ArrayList<String>(), rest = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Points the JVM http proxy at the server, so requests from both the app and Waits reach
		// it whatever host they name; tearDown must stop it to clear the proxy again.
		server = StubServer.start();
		// Stores mtoken and mid in the app's preferences before any activity is built; the
		// returned token lets tests query the same member's plans.
		token = Waits.login(RuntimeEnvironment.getApplication());
		// the raw tracks' lengths: music1.wav 3 s, music2.wav 5 s
		ShadowMediaPlayer.addMediaInfo(track(R.raw.music1), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(track(R.raw.music2), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Registered before any activity exists, so no player the session creates is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static DataSource track(int res) {
		// Media info and exceptions are matched by data source, so a registration only applies to
		// a player whose source equals this URI.
		return DataSource.toDataSource("android.resource://com.example.freemove/" + res);
	}

	/** As the home tab starts it for a plan. */
	private ActivityController<StudyActivity> plan(int planid, String plantyp, int classid) {
		return open(new Intent().putExtra("typ", "plan").putExtra("planid", planid).putExtra("plantyp", plantyp).putExtra("classid", classid));
	}

	private ActivityController<StudyActivity> open(Intent intent) {
		// setup() takes the activity through create, start and resume; the watchers are attached
		// afterwards, so text set during start-up is not recorded.
		ActivityController<StudyActivity> c = Robolectric.buildActivity(StudyActivity.class, intent).setup();
		record(c.get(), R.id.backtimer, count);
		record(c.get(), R.id.txt_backtimer, rest);
		return c;
	}

	private static void record(StudyActivity a, int id, final List<String> into) {
		((TextView) a.findViewById(id)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int st, int c, int af) {}
			public void onTextChanged(CharSequence s, int st, int b, int c) {}
			public void afterTextChanged(Editable s) {
				// Runs on every set even when the text is unchanged, which is why the histories
				// hold repeats.
				into.add(s.toString());
			}
		});
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int progress(StudyActivity a) {
		return ((ProgressBar) a.findViewById(R.id.progress)).getProgress();
	}

	/** View id of the latest dialog, if it is showing. */
	private static View shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when there is no dialog or the latest one was dismissed, so wait conditions can
		// poll for a view of a dialog that is actually showing.
		return d != null && d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
	}

	/** Lets the session run until done: ticks come from real timer threads, a started track ends on the looper clock. */
	private void play(Callable<Boolean> done) throws Exception {
		while (!done.call()) {
			for (ShadowMediaPlayer p : players)
				if (p.getState() == STARTED)
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(p.getDurationRaw()));
			// Snapshot of all observed events; the wait ends as soon as any of them grows, so each
			// tick gets its own round. E.g. after plan 1's first track is created, n = 4 + 4 + 1 =
			// 9.
			final int n = count.size() + rest.size() + players.size();
			Waits.until(() -> count.size() + rest.size() + players.size() > n || done.call());
		}
	}

	private void start(StudyActivity a, String first) throws Exception {
		// Waits until the first exercise's name is shown, then clears the histories so they hold
		// only what follows the click.
		Waits.until(() -> first.equals(text(a.findViewById(R.id.tv_part))));
		count.clear();
		rest.clear();
		a.findViewById(R.id.bt_start).performClick();
		assertFalse(a.findViewById(R.id.bt_start).isEnabled());
	}

	/** Plan 1 (class 1: 3 s countdown, music1, 5 s countdown; full rests) up to its periodic test. */
	private ListView runPlanToTest(ActivityController<StudyActivity> c) throws Exception {
		StudyActivity a = c.get();
		start(a, "颈部绕环");
		assertEquals("3", text(a.findViewById(R.id.backtimer)));
		assertEquals("共3个动作", text(a.findViewById(R.id.tv_group)));
		// 11 s is the 3 s countdown, the 3 s music1 track and the 5 s countdown added up.
		assertEquals("0分11秒", text(a.findViewById(R.id.tv_time)));
		// Relative to the working directory; the server answers every animation request with these
		// same bytes, so each saved .nba file must match them exactly.
		byte[] gif = Files.readAllBytes(Paths.get("stubs/server/stub/server/sport.gif"));
		for (String n : new String[] { "neck1", "neck2", "shoulder1" })
			assertArrayEquals(gif, Files.readAllBytes(Paths.get(new FileUtils("stepic").getFilePath() + n + ".nba")));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Runs the first countdown and the following rest up to the moment the music track is
		// created.
		play(() -> players.size() == 1);
		assertEquals(Arrays.asList("2", "1", "0", "0"), count);
		assertEquals(Arrays.asList("3", "3", "2", "1"), rest);
		assertEquals(1, progress(a));
		assertEquals("颈部侧拉", text(a.findViewById(R.id.tv_part)));
		ShadowMediaPlayer music = players.get(0);
		assertEquals(R.raw.music1, music.getSourceResId());
		// Advancing 2999 ms and then 1 ms pins the track's end to exactly its registered 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertEquals(STARTED, music.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(PLAYBACK_COMPLETED, music.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_backtimer).getVisibility());
		assertEquals("耸肩", text(a.findViewById(R.id.tv_part)));
		assertEquals(2, progress(a));
		play(() -> shown(R.id.lv_test) != null);
		// The histories keep growing across both play calls: a second rest comes after the track
		// and is followed by the 5 s countdown.
		assertEquals(Arrays.asList("2", "1", "0", "0", "5", "4", "3", "2", "1", "0"), count);
		assertEquals(Arrays.asList("3", "3", "2", "1", "3", "3", "2", "1"), rest);
		assertEquals(3, progress(a));
		ListView lv = (ListView) shown(R.id.lv_test);
		// re-bind the rows, as scrolling or a new layout does
		((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Lets the layout that follows the data change run, so getChildAt returns rows bound to
		// their questions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return lv;
	}

	private void assertAdvice() throws Exception {
		assertEquals("每日建议", text(shown(R.id.title)));
		// The server picks the advice by day of year, so the test's own request returns the same
		// text the activity was given on that day.
		assertEquals(Waits.api("/api/phone/get_advise?mtoken=" + token).getString("content"), text(shown(R.id.textView2)));
	}

	private static void tick(ListView lv, String answer) {
		// Only laid-out children are searched; an answer that is not on screen ticks nothing, and
		// nothing fails here.
		for (int i = 1; i < lv.getChildCount(); i++) // 0 is the header
			if (answer.equals(text(lv.getChildAt(i).findViewById(R.id.test))))
				lv.getChildAt(i).findViewById(R.id.cb_test).performClick();
	}

	@Test
	public void planRunsItsExercisesAndTheTestAdjustsThePlan() throws Exception {
		ActivityController<StudyActivity> c = plan(1, "0", 1);
		ListView lv = runPlanToTest(c);
		tick(lv, "练习后精力充沛");
		tick(lv, "动作完成得很轻松");
		shown(R.id.bt_finish).performClick();
		Waits.until(() -> shown(R.id.textView2) != null);
		assertEquals("您目前的运动量偏少，是否为您调整计划？", text(shown(R.id.textView2)));
		shown(R.id.bt_conf).performClick();
		// Polled, unlike the moderate case, where confirming finishes the activity at once.
		Waits.until(() -> c.get().isFinishing());
		JSONArray plans = Waits.api("/api/phone/get_user_plans?mtoken=" + token).getJSONArray("data");
		JSONObject last = plans.getJSONObject(plans.length() - 1);
		assertEquals(2, last.getInt("apm_class_id"));
		assertEquals("0", last.getString("plantyp"));
		// The regex requires a comma or brace after 1, so ids such as 10 or 12 are not mistaken
		// for plan 1 still being listed.
		assertFalse(plans.toString().matches(".*\"planid\":1[,}].*"));
		c.pause().stop().destroy();
		// Destroying the activity releases the wake lock that has been held since start-up.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void moderateTestScoreShowsSportNormal() throws Exception {
		ActivityController<StudyActivity> c = plan(1, "0", 1);
		ListView lv = runPlanToTest(c);
		tick(lv, "练习时感到吃力");
		tick(lv, "动作完成得很轻松");
		shown(R.id.bt_finish).performClick();
		Waits.until(() -> shown(R.id.textView2) != null);
		assertEquals("您的运动量适中，请继续保持", text(shown(R.id.textView2)));
		assertEquals(View.GONE, shown(R.id.bt_close).getVisibility());
		shown(R.id.bt_conf).performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void lastDayOffersToPlanAgain() throws Exception {
		// Plan 2 of plantyp "1" for class 5 is on its last day, so this session ends the plan.
		ActivityController<StudyActivity> c = plan(2, "1", 5);
		start(c.get(), "深蹲");
		play(() -> shown(R.id.bt_testagain) != null);
		assertEquals(R.raw.music1, players.get(0).getSourceResId());
		assertEquals(R.raw.music2, players.get(1).getSourceResId());
		// Unlike plan 1, the countdown history starts at "3" after the click, and the rest shows
		// "1" four times.
		assertEquals(Arrays.asList("3", "2", "1", "0", "0"), count);
		assertEquals(Arrays.asList("1", "1", "1", "1"), rest);
		shown(R.id.bt_testagain).performClick();
		Waits.until(() -> c.get().isFinishing());
		JSONArray plans = Waits.api("/api/phone/get_user_plans?mtoken=" + token).getJSONArray("data");
		// Plan 2, second in the member's list, is now finished (status "0"); a new running plan
		// (status "1") for the same class is appended last.
		assertEquals("0", plans.getJSONObject(1).getString("status"));
		JSONObject again = plans.getJSONObject(plans.length() - 1);
		assertEquals(5, again.getInt("apm_class_id"));
		assertEquals("1", again.getString("status"));
	}

	@Test
	public void dayWithoutTestShowsTheAdvice() throws Exception {
		// A fresh plan has no finished days, so this is its first, and the server sends a periodic
		// test only every seventh day; the advice shows instead.
		int planid = Waits.api("/api/phone/create_mem_plan?classid=4&plantyp=0&mtoken=" + token).getInt("planid");
		ActivityController<StudyActivity> c = plan(planid, "0", 4);
		start(c.get(), "深蹲");
		play(() -> shown(R.id.title) != null);
		assertAdvice();
		JSONArray plans = Waits.api("/api/phone/get_user_plans?mtoken=" + token).getJSONArray("data");
		assertEquals(1, plans.getJSONObject(plans.length() - 1).getInt("finisheddays"));
		shown(R.id.bt_conf).performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void sceneFitnessEndsWithTheAdvice() throws Exception {
		// No plan extras: the scene session runs its exercises without a plan id.
		ActivityController<StudyActivity> c = open(new Intent().putExtra("typ", "qzjs"));
		StudyActivity a = c.get();
		start(a, "颈部绕环");
		assertEquals("共3个动作", text(a.findViewById(R.id.tv_group)));
		assertEquals("0分9秒", text(a.findViewById(R.id.tv_time)));
		play(() -> shown(R.id.title) != null);
		assertEquals(3, progress(a));
		assertEquals(R.raw.music1, players.get(0).getSourceResId());
		assertAdvice();
		assertEquals(6, Waits.api("/api/phone/get_user_plans?mtoken=" + token).getJSONArray("data").getJSONObject(0).getInt("finisheddays"));
	}

	@Test
	public void sceneFitnessGoesOnWithoutAnAnimationOrAPlayableTrack() throws Exception {
		// Setting music1 as a player's data source now throws; the session must still reach the
		// advice.
		ShadowMediaPlayer.addException(track(R.raw.music1), new IOException("unplayable"));
		ActivityController<StudyActivity> c = open(new Intent().putExtra("typ", "qzjs"));
		StudyActivity a = c.get();
		start(a, "颈部绕环");
		// Deleted while the session runs; the delete must succeed, which proves the file had been
		// saved.
		assertTrue(new File(new FileUtils("stepic").getFilePath() + "waist1.nba").delete());
		play(() -> shown(R.id.title) != null);
		// With no track to wait for, the countdowns follow each other directly, and all three
		// exercises still complete.
		assertEquals(Arrays.asList("2", "1", "0", "3", "2", "1", "0", "0"), count);
		assertEquals(3, progress(a));
	}

	@Test
	public void missingPlanOrExercisesAreToldAndLeavingReleasesTheScreen() throws Exception {
		// Plan 0 does not exist on the server; this activity is left open.
		plan(0, "0", 1);
		Waits.until(() -> "计划不存在".equals(ShadowToast.getTextOfLatestToast()));
		int planid = Waits.api("/api/phone/create_mem_plan?classid=10&plantyp=0&mtoken=" + token).getInt("planid");
		ActivityController<StudyActivity> c = plan(planid, "0", 10);
		Waits.until(() -> "该计划暂无动作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.get().findViewById(R.id.bt_start).isEnabled());
		// getLatestWakeLock returns the most recently created lock, so these checks follow the
		// second activity, not the plan-0 one.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.get().findViewById(R.id.ll_exit).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
