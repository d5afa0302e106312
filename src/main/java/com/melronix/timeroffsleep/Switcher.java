package com.melronix.timeroffsleep;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

/**
 * Turns the radios, the music and the screen on or off for AlarmManagerBroadcastReceiver.
 */
public class Switcher {

	public static void setWifiState(Context context, boolean state) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(state);
	}

	public static void setMusicState(Context context, boolean state) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A media key reaches whichever player holds the media session.
		int keyCode = state ? KeyEvent.KEYCODE_MEDIA_PLAY : KeyEvent.KEYCODE_MEDIA_PAUSE;
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	public static void setMobileDataState(Context context, boolean state) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.setDataEnabled(state);
	}

	public static void setBluetoothState(Context context, boolean state) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (state) adapter.enable();
		else adapter.disable();
	}

	/**
	 * Locks the screen through the device admin rights that PrefActivity asks for; without them
	 * it does nothing.
	 */
	public static void lockScreen(Context context, boolean lock) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (lock && dpm.isAdminActive(new ComponentName(context, MyAdminReceiver.class))) dpm.lockNow();
	}
}
