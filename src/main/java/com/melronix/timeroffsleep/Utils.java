/*
 * Posts and clears the sleep timer's notifications under two fixed ids. createPush shows a "went
 * to sleep" notice as id 101, which reopens MyActivity when tapped, and removes the countdown
 * notice id 102. createPushWithIMG posts or replaces id 102 with the minutes left, plus buttons
 * that open StopActivity or ExtendActivity.
 */
package com.melronix.timeroffsleep;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Utils {

    public static void createPush(Context c){

        Intent notificationIntent = new Intent(c, MyActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MyActivity to the front instead of stacking
        // a new copy on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(c,
                0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(c);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Таймер сна") // текст в строке состояния
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle("Статус") // Заголовок уведомления
                .setContentText("Перешли в сон..."); // Текст уведомления

        Notification notification = builder.build();


        NotificationManager notificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(101, notification);
        // Id 102 is the countdown notification from createPushWithIMG, so it is removed once the
        // sleep notice is shown.
        notificationManager.cancel(102);

    }

    /**
     * timeleft is in minutes; each call replaces the previous countdown notification because it
     * always reuses id 102.
     */
    public static void createPushWithIMG(Context c,int timeleft,AlarmManagerBroadcastReceiver alarm){
//        создаем уведомление ОТМЕНЫ
        NotificationManager notificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent cancelIntent = new Intent(c,StopActivity.class);
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(c,
                0, cancelIntent,0);

        Intent extendIntent= new Intent(c,ExtendActivity.class);
        // FLAG_UPDATE_CURRENT on the next line makes a repeat call overwrite this "minutesLeft"
        // extra in the existing PendingIntent, so ExtendActivity sees the latest value.
        extendIntent.putExtra("minutesLeft",timeleft);
        PendingIntent extendPendingIntent = PendingIntent.getActivity(c,
                0, extendIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        Notification noti = new Notification.Builder(c)

                .setTicker("Таймер сна")
                .setContentTitle("Таймер сна")
                .setAutoCancel(true)
                .setContentText("Таймер сработает через "+timeleft+" мин.")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(cancelPendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .addAction(R.drawable.cancel, "Отменить", cancelPendingIntent)
                .addAction(R.drawable.clock, "Продлить", extendPendingIntent )
                .build();

        // The toast appears only when exactly 1 minute is left, e.g. not for 2 or 0.
        if(timeleft==1){
            Toast.makeText(c,"Засыпаем через 1 минуту..",Toast.LENGTH_LONG).show();
        }

        noti.flags|= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(102, noti);

    }
}
