/*
 * Schedules, cancels and handles the one-shot sleep alarm. setOnetimeTimer and cancelAlarm build
 * the same broadcast PendingIntent with request code 0, so a cancel or a new set replaces any
 * pending alarm. When the alarm fires, onReceive holds a partial wake lock and shows a toast. It
 * then calls Utils.createPush, runs each Switcher call whose preference is on, and finally stops
 * MyService.
 */
package com.melronix.timeroffsleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver{

	public static final String ONE_TIME = "onetime";
	
	SharedPreferences sp;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        //Acquire the lock
        wl.acquire();
		Bundle extras = intent.getExtras();
		StringBuilder msgStr = new StringBuilder();
		// setOnetimeTimer puts this extra on the intent; a broadcast without it leaves the toast
		// text empty.
		if(extras != null && extras.getBoolean(ONE_TIME, Boolean.FALSE)){
			msgStr.append("Таймер сработал! Выключаем... ");
		}
	    Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
	    Utils.createPush(context);
	    sp = PreferenceManager.getDefaultSharedPreferences(context);
	    // Every switch read here except notif defaults to true, so with no saved settings all five
	    // Switcher calls run.
	    if(sp != null){
			Boolean notif = sp.getBoolean("notif", false);
			Boolean offMusic = sp.getBoolean("offMusic", true);
			Boolean offWifi = sp.getBoolean("offWifi", true);
			Boolean offMobileData = sp.getBoolean("offMobileData", true);
			Boolean offBluetooth = sp.getBoolean("offBluetooth", true);
			Boolean lockScreen = sp.getBoolean("lockScreen", true);
			if(offWifi)	Switcher.setWifiState(context, false);
			if(offMusic) Switcher.setMusicState(context, false);
			if(offMobileData) Switcher.setMobileDataState(context, false);
			if(offBluetooth) Switcher.setBluetoothState(context, false);
			if(lockScreen)Switcher.lockScreen(context, true);
		}
	    Intent serviceIntent = new Intent(context, MyService.class);
    	context.stopService(serviceIntent);
        //Release the lock
	    wl.release();
	}

	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Intent equality ignores extras, so this matches the PendingIntent built by
		// setOnetimeTimer even though the ONE_TIME extra is missing here.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	public void setOnetimeTimer(Context context, int seconds){
		//set the alarm for particular time
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(ONE_TIME, Boolean.TRUE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		// The trigger is wall-clock time in milliseconds: 30 minutes arrives as 1800 seconds,
		// giving now plus 1,800,000 ms. The product is computed in int arithmetic, so seconds must
		// stay at or below 2,147,483. RTC_WAKEUP wakes the device to deliver the alarm.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+seconds*1000, pi);		
	}	
}
