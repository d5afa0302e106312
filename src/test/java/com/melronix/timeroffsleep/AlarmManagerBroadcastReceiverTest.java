/*
 * Checks what AlarmManagerBroadcastReceiver does when its one-time alarm fires. With default
 * preferences and device admin rights, every Switcher action turns off and the screen locks;
 * unchecked preferences or missing admin rights leave everything as it was. Each test starts from
 * everythingOn, schedules the timer and hands the scheduled alarm's saved intent straight to
 * onReceive, so no time has to pass. The results are read back through Robolectric's shadows of
 * the system services.
 */
package com.melronix.timeroffsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class AlarmManagerBroadcastReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = app.getSystemService(WifiManager.class);
	private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
	private final AudioManager audio = app.getSystemService(AudioManager.class);
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	/**
	 * Runs before each test so that every assertFalse below shows a change the receiver made, not
	 * a state the test started from.
	 */
	@Before
	public void everythingOn() {
		wifi.setWifiEnabled(true);
		telephony.setDataEnabled(true);
		bluetooth.enable();
		Utils.createPushWithIMG(app, 1, null);
	}

	/** Sets the timer as the app does and delivers its alarm to the receiver. */
	private void fireAlarm() {
		AlarmManagerBroadcastReceiver receiver = new AlarmManagerBroadcastReceiver();
		receiver.setOnetimeTimer(app, 60);
		AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
		// The receiver gets the very intent its own PendingIntent carries, taken from the next
		// alarm the shadow AlarmManager holds.
		receiver.onReceive(app, shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent());
	}

	@Test
	public void alarmSwitchesEverythingOff() {
		// Without an active admin, Switcher.lockScreen skips lockNow, so the lock assertion below
		// needs this line.
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, MyAdminReceiver.class));
		fireAlarm();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(telephony.isDataEnabled());
		assertFalse(bluetooth.isEnabled());
		// Switcher.setMusicState sends a key down and then a key up; the first dispatched event is
		// the down, and it carries MEDIA_PAUSE when music is switched off.
		assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
		assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
		// After the alarm exactly one notification is left, and it has id 101.
		assertEquals(1, shadowOf(notifications).size());
		assertTrue(shadowOf(notifications).getNotification(101) != null);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Таймер сработал! Выключаем... ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncheckedSwitchesAndNoAdminLeaveAllOn() {
		// Turns every action off; commit writes synchronously, so the values are in place before
		// the alarm fires.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("offMusic", false).putBoolean("offWifi", false)
				.putBoolean("offMobileData", false).putBoolean("offBluetooth", false).putBoolean("lockScreen", false).commit();
		fireAlarm();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(telephony.isDataEnabled());
		assertTrue(bluetooth.isEnabled());
		// setMusicState always sends two events, so an empty list shows it wasn't called at all.
		assertTrue(shadowOf(audio).getDispatchedMediaKeyEvents().isEmpty());
		assertFalse(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
		// Locking asked for without admin rights does nothing either.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lockScreen", true).commit();
		fireAlarm();
		assertFalse(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
	}
}
