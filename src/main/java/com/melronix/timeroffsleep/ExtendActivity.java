/*
 * Extends a running timer without showing any UI. It cancels the pending alarm, sets a new one for
 * the minutes left plus the preferred extension, restarts MyService with the new total, then
 * finishes.
 */
package com.melronix.timeroffsleep;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class ExtendActivity extends Activity {

	private int minsLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      	Intent intent = new Intent(ExtendActivity.this, AlarmManagerBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(ExtendActivity.this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE); 
		alarmManager.cancel(sender);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
		Intent in = getIntent();
		// Minutes still remaining, taken from the launching intent; 0 when the extra is absent.
		minsLeft = in.getIntExtra("minutesLeft", 0);
		if(sp != null){
			String listValue = sp.getString("list", "5");
			// The "list" preference holds the extension in minutes as text, and a non-numeric
			// value makes parseInt throw. Example: 12 minutes left and "10" give a 22-minute
			// alarm, which is 1320 seconds.
			int minutesToExtend = Integer.parseInt(listValue);
			if (alarm != null){
				alarm.setOnetimeTimer(ExtendActivity.this, (minsLeft+minutesToExtend)*60); // minutes in seconds
				Toast.makeText(ExtendActivity.this, "Таймер продлен на "+minutesToExtend+" мин. "+"("+(minsLeft+minutesToExtend)+"). ", Toast.LENGTH_SHORT).show();
				Intent serviceIntent = new Intent(this, MyService.class);
				// Stopping first makes the following start go through a fresh onStartCommand, with
				// currm set to the new total.
				stopService(serviceIntent);
				serviceIntent.putExtra("currm", minsLeft+minutesToExtend);
				startService(serviceIntent);
			}
		}else{
			alarm.setOnetimeTimer(ExtendActivity.this, 5);
			Toast.makeText(ExtendActivity.this, "Таймер продлен на 5 мин. ("+(minsLeft+5)+").", Toast.LENGTH_SHORT).show();
			Intent serviceIntent = new Intent(this, MyService.class);
			stopService(serviceIntent);
			serviceIntent.putExtra("currm", minsLeft+5);
			startService(serviceIntent);
		}
		finish();	
	}
}
