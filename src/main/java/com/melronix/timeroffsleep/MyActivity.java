/*
 * Main screen for choosing the sleep delay and for starting or cancelling it. The seek arc and
 * three preset buttons keep currentMinutes, the label and the arc in step. startTimer passes
 * currentMinutes to AlarmManagerBroadcastReceiver as seconds and starts MyService with the same
 * count; cancelTimer undoes both and removes notification 102. The menu handlers open settings,
 * show an about dialog or close the screen.
 */
package com.melronix.timeroffsleep;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyActivity extends Activity{
	
	private AlarmManagerBroadcastReceiver alarm;
	SharedPreferences sp;
	TextView mSeekArcProgress;
	SeekArc mSeekArc;
	double currentVersion = 1.1;
	/**
	 * Selected delay in minutes; startTimer schedules this value.
	 */
	private int currentMinutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mSeekArc = findViewById(R.id.seekArc);
		alarm = new AlarmManagerBroadcastReceiver();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		mSeekArcProgress = findViewById(R.id.textView1);
		

        mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                mSeekArcProgress.setText(String.valueOf(progress));
                // Progress is taken directly as minutes, so the arc's range is the range of delays
                // that can be chosen.
                currentMinutes = progress;
            }
        });
        
        mSeekArc.setProgress(30);
        // Set here as well as through setProgress, so the field and label hold 30 whether or not
        // setProgress notifies the listener.
        currentMinutes = 30; //default value
        mSeekArcProgress.setText(String.valueOf(30));
        
	}
	
	/**
	 * Public with a MenuItem parameter, the form a menu item's onClick attribute calls; the same
	 * holds for the other menu handlers below.
	 */
	public void cancelTimer(MenuItem mi) {
		Context context = getApplicationContext();
		if (alarm != null){
			alarm.cancelAlarm(context);
			Toast.makeText(MyActivity.this, "Таймер остановлен.", Toast.LENGTH_SHORT).show();
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent serviceIntent = new Intent(this, MyService.class);
			stopService(serviceIntent);
			// Removes the countdown notification right away; MyService.onDestroy also cancels id
			// 102.
			mNotificationManager.cancel(102);
		}
		else Toast.makeText(context, "Error: Alarm is null", Toast.LENGTH_SHORT).show();
	}

	public void startTimer(MenuItem mi) {
		Context context = getApplicationContext();
		if(alarm != null){
			// Example: 45 minutes becomes 2700 seconds. Any earlier alarm is replaced because the
			// PendingIntent is the same.
			alarm.setOnetimeTimer(context, currentMinutes*60); // minutes in seconds
			StringBuilder msgStr = new StringBuilder();
			msgStr.append("Таймер сработает через "+currentMinutes+" мин.");
			Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
			Intent serviceIntent = new Intent(this, MyService.class);
			serviceIntent.putExtra("currm", currentMinutes);
			startService(serviceIntent);
			// Closing the screen leaves the alarm and the service running.
			finish();
		}else Toast.makeText(context, "Error: Alarm is null", Toast.LENGTH_SHORT).show();
	}
	
	public void openSettingsActivity(MenuItem mi)
	{
		Intent intent = new Intent(this, PrefActivity.class);
		startActivity(intent);
	}
	
	public void openAboutActivity(MenuItem mi)
	{
		Dialogs.makeAlertDialog(this, "О приложении", "Автор: Иван Петров\nВерсия: "+currentVersion, "Закрыть");
	}
	
	public void onExitClick(MenuItem mi)
	{
		finish();
	}
    
    
    @Override
    protected void onResume(){
    	if(sp != null){
    		Boolean forceNotif = sp.getBoolean("notif", false);
    		String address = sp.getString("address", "");
    		StringBuilder notifStr = new StringBuilder().append("Notifications are ").append(forceNotif ? "enabled, address = " + address : "disabled");
    	}
    	super.onResume();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_items, menu);
		return true;
	}
	
	/**
	 * Each preset handler sets the label, the field and the arc together, so a timer started right
	 * after uses the preset value.
	 */
	public void onTwentyClick(View v) 
	{
		mSeekArcProgress.setText(String.valueOf(20));
        currentMinutes = 20;
		mSeekArc.setProgress(20);
	}

	public void onFortyClick(View v) 
	{
		mSeekArcProgress.setText(String.valueOf(40));
        currentMinutes = 40;
		mSeekArc.setProgress(40);
	}

	public void onSixtyClick(View v) 
	{
		mSeekArcProgress.setText(String.valueOf(60));
        currentMinutes = 60;
		mSeekArc.setProgress(60);
	}
}
