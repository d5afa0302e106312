/*
 * Stops the timer when opened: it cancels the pending alarm, stops MyService, removes notification
 * 102 and finishes at once.
 */
package com.melronix.timeroffsleep;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class StopActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_activity_layout);
      	Intent intent = new Intent(StopActivity.this, AlarmManagerBroadcastReceiver.class);
		// Request code 0 and the same target class match the PendingIntent set by setOnetimeTimer,
		// since extras are not compared.
		PendingIntent sender = PendingIntent.getBroadcast(StopActivity.this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE); 
		alarmManager.cancel(sender);
		Toast.makeText(StopActivity.this, "Таймер остановлен.", Toast.LENGTH_SHORT).show();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent serviceIntent = new Intent(this, MyService.class);
		// Stopping the service also ends its countdown Timer, so no further notification update
		// follows the cancel.
		stopService(serviceIntent);
		mNotificationManager.cancel(102);
		finish();
	}
}
