/*
 * Checks the countdown side of the timer: MyService showing the minutes left in notification 102
 * with Stop and Extend actions, StopActivity undoing an armed timer, and ExtendActivity moving the
 * alarm later by the saved preference. The service's timer posts its updates to the main looper
 * from its own thread, so awaitCountdown polls the looper until the notification text changes.
 * Alarms, started and stopped services and toasts are read back from Robolectric shadows.
 */
package com.melronix.timeroffsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

	/** Waits for the timer thread's post to the main looper to show the countdown. */
	private String awaitCountdown(String previous) throws InterruptedException {
		// Polls at most 200 times with a 25 ms sleep, about five seconds in all. Each round first
		// idles the main looper, which runs whatever was posted to it, and then compares the text
		// of notification 102 with the previous text. On timeout it returns previous, so the
		// caller's assertEquals fails and shows the stale text.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(notifications).getNotification(102);
			String text = n == null ? null : shadowOf(n).getContentText().toString();
			if (text != null && !text.equals(previous)) return text;
			Thread.sleep(25);
		}
		return previous;
	}

	/**
	 * Returns the class name of the component that a notification action's PendingIntent would
	 * start.
	 */
	private String target(Notification.Action action) {
		return shadowOf(action.actionIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void serviceCountsDownInNotification() throws InterruptedException {
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, new Intent().putExtra("currm", 3));
		List<TimerTask> scheduled = new ArrayList<>();
		// Swapped in before create and startCommand, so every task the service schedules is
		// recorded and still runs as usual; the first recorded task is needed later to check that
		// it was cancelled.
		service.get().timer = new Timer() {
			@Override
			public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
				scheduled.add(task);
				super.scheduleAtFixedRate(task, delay, period);
			}
		};
		service.create().startCommand(0, 1);
		assertEquals("Таймер сработает через 3 мин.", awaitCountdown(null));
		Notification n = shadowOf(notifications).getNotification(102);
		assertEquals(StopActivity.class.getName(), target(n.actions[0]));
		assertEquals(ExtendActivity.class.getName(), target(n.actions[1]));
		// The Extend action carries the starting minutes, 3, as minutesLeft.
		assertEquals(3, shadowOf(n.actions[1].actionIntent).getSavedIntent().getIntExtra("minutesLeft", 0));
		// The task the service schedules, run for two minutes: the second run shows one less.
		UpdateNotifyTimerTask tick = new UpdateNotifyTimerTask(app, 3);
		tick.run();
		tick.run();
		assertEquals("Таймер сработает через 2 мин.", awaitCountdown("Таймер сработает через 3 мин."));
		// Starting again while it runs replaces the countdown: the first task is cancelled.
		service.withIntent(new Intent().putExtra("currm", 10)).startCommand(0, 2);
		assertEquals("Таймер сработает через 10 мин.", awaitCountdown("Таймер сработает через 2 мин."));
		// TimerTask.cancel returns true while it still stops runs of a repeating task. False here
		// therefore means the service had already cancelled the first task when the second start
		// came in.
		assertFalse("the first countdown still repeats", scheduled.get(0).cancel());
		service.destroy();
		// Destroying the service removes its countdown notification.
		assertNull(shadowOf(notifications).getNotification(102));
	}

	@Test
	public void stopActivityCancelsEverything() {
		// Arms an alarm and posts a notification, the state StopActivity is expected to clear.
		new AlarmManagerBroadcastReceiver().setOnetimeTimer(app, 600);
		Utils.createPushWithIMG(app, 10, null);
		Robolectric.setupActivity(StopActivity.class);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(notifications).getNotification(102));
	}

	@Test
	public void extendActivityAddsSavedMinutes() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list", "5").commit();
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(ExtendActivity.class, new Intent(app, ExtendActivity.class).putExtra("minutesLeft", 10)).setup();
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// With 5 saved under list and 10 minutes left, the alarm lands 10 + 5 = 15 minutes, 900000
		// ms, after before. The allowed delta is the time setup took, so any trigger time inside
		// that window passes.
		assertEquals(before + 15 * 60000L, alarm.getTriggerAtMs(), System.currentTimeMillis() - before);
		assertEquals("Таймер продлен на 5 мин. (15). ", ShadowToast.getTextOfLatestToast());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The countdown service is stopped and started again with the new total, 15.
		assertEquals(15, shadowOf(app).getNextStartedService().getIntExtra("currm", 0));
	}
}
