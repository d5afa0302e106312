/*
 * Keeps a countdown notification updated each minute while the timer runs. Each start reads the
 * minute count from "currm" and schedules an UpdateNotifyTimerTask on one shared Timer. The task
 * runs first immediately and then every 60,000 ms. onDestroy cancels the Timer and notification
 * 102.
 */
package com.melronix.timeroffsleep;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service
{
	Timer timer = new Timer();
	int startMinutes;
	TimerTask countdownTask;

	@Override
    public void onCreate() 
    {	
		super.onCreate();
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// the intent is null when the system restarts the service
		startMinutes = intent != null ? intent.getIntExtra("currm", 0) : 0;
		sendNotif();
		// The base implementation returns START_STICKY, which is how a restart with a null intent
		// can happen.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	void sendNotif()
	{
		// A new start while the service runs replaces the countdown that is running.
		if (countdownTask != null) countdownTask.cancel();
		countdownTask = new UpdateNotifyTimerTask(MyService.this, startMinutes);
		timer.scheduleAtFixedRate(countdownTask, 0, 1000 * 60);
	}

	@Override
	public void onDestroy() 
	{		
		// Timer.cancel ends the Timer's thread and every scheduled task, so the countdown stops
		// with the service.
		if (timer != null){
			timer.cancel();
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(102);
		super.onDestroy();
	}
}
