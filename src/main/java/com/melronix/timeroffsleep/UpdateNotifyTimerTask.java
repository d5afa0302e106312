/*
 * Posts one countdown update per run, passing the remaining minutes to Utils.createPushWithIMG and
 * then decrementing them.
 */
package com.melronix.timeroffsleep;

import android.content.Context;
import android.os.Handler;

import java.util.TimerTask;

public class UpdateNotifyTimerTask extends TimerTask{
	
	private int minutesLeft;
	private Context ctx;
	/**
	 * Created along with the task, so it posts to the looper of the thread that builds the task.
	 */
	private Handler mHandler = new Handler();
	
	public UpdateNotifyTimerTask(Context context, int minutes){
		minutesLeft = minutes;
		ctx = context;
	}

	@Override
	public void run() {
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						 Utils.createPushWithIMG(ctx, minutesLeft--, null);
					}
				});
			}
		}).start();
	}
	
}
