/*
 * Builds and posts a notification with a title, text, icons and the current time; a tap on it
 * sends a broadcast to NotificationClickReceiver. On Android 8.0 and later it first registers a
 * low-importance channel, channel_1, which the builder targets.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationUtils {


    /**
     * content is the body text and also the ticker; with a null manager nothing is shown.
     */
    public static void showNotification(Context context,String title,String content,int icon,Bitmap bitmap,int notificationId,NotificationManager manager){
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 当前手机系统版本大于等于8.0
            String id = "channel_1"; //ID
            String name = "sound meter"; //渠道名
            // Registering a channel that already exists keeps its importance, so changing
            // IMPORTANCE_LOW here has no effect on devices where the channel was already created.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            builder = new Notification.Builder(context, id);
            if (manager != null) {
                manager.createNotificationChannel(mChannel); //向系统设置注册该通道
            }
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(icon);
        builder.setLargeIcon(bitmap);
        builder.setTicker(content);
        builder.setWhen(System.currentTimeMillis());
        Intent intent = new Intent(context, NotificationClickReceiver.class);//跳转
        // Request code 0 with the same intent gives one shared PendingIntent for every
        // notification posted here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent); // 点击通知发送广播

        if (manager != null) {
            // Posting again with the same notificationId replaces that notification instead of
            // adding another.
            manager.notify(notificationId, builder.build());//发送通知
        }
    }
}
