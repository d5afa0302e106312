/*
 * Checks the device admin switch on the settings screen. Checking getDeviceAdmin asks the system
 * for admin rights for MyAdminReceiver and enables lockScreen. A refused request unchecks and
 * disables both, and unchecking an active admin removes it and clears lockScreen. Preferences and
 * admin state are written before the activity is created, so the screen starts from them.
 */
package com.melronix.timeroffsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	private final ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), MyAdminReceiver.class);
	private final DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
	/**
	 * Set inside each test, after any preference or admin state the screen should start with.
	 */
	private PrefActivity activity;

	private CheckBoxPreference box(String key) {
		return (CheckBoxPreference) activity.findPreference(key);
	}

	/** Taps the preference as its list row does. */
	private void tap(String key) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (key.equals(screen.getPreference(i).getKey())) screen.onItemClick(activity.getListView(), null, i, i);
		}
	}

	@Test
	public void checkingAdminAsksForItAndRefusalUndoes() {
		activity = Robolectric.setupActivity(PrefActivity.class);
		assertFalse(box("getDeviceAdmin").isChecked());
		assertFalse(box("lockScreen").isEnabled());
		tap("getDeviceAdmin");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertTrue(box("lockScreen").isEnabled());
		// A cancelled result stands for the user refusing the request.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		for (String key : new String[] {"getDeviceAdmin", "lockScreen"}) {
			assertFalse(box(key).isChecked());
			assertFalse(box(key).isEnabled());
		}
	}

	@Test
	public void uncheckingAdminRemovesIt() {
		// Both the stored check and the active admin are set, so lockScreen is expected to start
		// enabled.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("getDeviceAdmin", true).commit();
		shadowOf(dpm).setActiveAdmin(admin);
		activity = Robolectric.setupActivity(PrefActivity.class);
		assertTrue(box("lockScreen").isEnabled());
		tap("getDeviceAdmin");
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(box("lockScreen").isEnabled());
		assertFalse(box("lockScreen").isChecked());
	}
}
