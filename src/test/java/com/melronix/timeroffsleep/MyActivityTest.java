/*
 * Drives the main screen: the arc and the preset buttons set the minutes shown in textView1, and
 * the options menu starts, stops, opens settings, shows the about dialog or exits. assertStartUses
 * checks a start against the RTC_WAKEUP alarm, its ONE_TIME extra, the currm extra sent to
 * MyService and the activity finishing. Each test gets a fresh activity from the field
 * initialisers.
 */
package com.melronix.timeroffsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MyActivity activity = Robolectric.setupActivity(MyActivity.class);
	/**
	 * A PopupMenu anchored on the arc supplies a Menu, which choose passes to onCreateOptionsMenu
	 * before acting on an item.
	 */
	private final Menu menu = new PopupMenu(activity, activity.findViewById(R.id.seekArc)).getMenu();

	private void choose(int itemId) {
		activity.onCreateOptionsMenu(menu);
		menu.performIdentifierAction(itemId, 0);
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	/** Starts the timer from the menu and checks that it used the given minutes. */
	private void assertStartUses(int minutes) {
		// The trigger time must lie between before and the time after the start, each plus the
		// minutes; for 50 minutes, 3000000 ms is added to both bounds.
		long before = System.currentTimeMillis();
		choose(R.id.start);
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + minutes * 60000L);
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + minutes * 60000L);
		assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(AlarmManagerBroadcastReceiver.ONE_TIME, false));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		assertEquals(minutes, service.getIntExtra("currm", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragOnArcSetsMinutesForStart() {
		SeekArc arc = (SeekArc) activity.findViewById(R.id.seekArc);
		assertEquals("30", label());
		// Touch coordinates are in the arc's own frame, so (x, y) is the centre of arcRect, the
		// point SeekArc measures angles from.
		float x = arc.getWidth() / 2f, y = arc.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// From nine o'clock (20 on the arc) to twelve o'clock, the middle of the arc.
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		// (0, y) lies at 180 degrees: (180 - 120 + 720) % 360 = 60, and 60 * 100 / 300 = 20.
		assertEquals("20", label());
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 0, 0));
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
		// (x, 0) lies at -90 degrees: (-90 - 120 + 720) % 360 = 150, and 150 * 100 / 300 = 50. The
		// up event only ends tracking.
		assertEquals("50", label());
		// A touch in the gap at the bottom keeps the value.
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2 * y, 0));
		// (x, 2y) lies at 90 degrees, which is 330 degrees from the start and past the 300-degree
		// sweep, so updateOnTouch ignores it.
		assertEquals("50", label());
		assertStartUses(50);
	}

	@Test
	public void presetsSetMinutesForStart() {
		// The preset buttons are the third child of the arc's parent; clicking the i-th one gives
		// 20, 40 and 60 minutes.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.seekArc).getParent()).getChildAt(2);
		for (int i = 0; i < 3; i++) {
			int minutes = 20 * (i + 1);
			buttons.getChildAt(i).performClick();
			assertEquals(String.valueOf(minutes), label());
			assertStartUses(minutes);
		}
	}

	@Test
	public void stopCancelsAlarmServiceAndNotification() {
		choose(R.id.start);
		// Posts a notification so that stop has one to remove.
		Utils.createPushWithIMG(app, 30, null);
		choose(R.id.stop);
		assertNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void settingsAboutAndExit() {
		choose(R.id.settings);
		assertEquals(PrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		choose(R.id.about);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("О приложении", about.getTitle());
		assertEquals("Автор: Иван Петров\nВерсия: 1.1", about.getMessage());
		// The about item only shows a dialog; the activity stays open until exit.
		assertFalse(activity.isFinishing());
		choose(R.id.exit);
		assertTrue(activity.isFinishing());
	}
}
