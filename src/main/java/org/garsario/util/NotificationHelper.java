/*
 * Builds a high-importance notification for a service and either just posts it or promotes the
 * service to the foreground with it. On Android 8.0 and later, where channels are required, the
 * channel is created first.
 */
package org.garsario.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.garsario.R;

/**
 * 通知推流的前台服务
 */
public class NotificationHelper {
    private final String CHANNEL_ID = "CHANNEL_ID_NOTIFICATION";
    private final int NOTIFICATION_ID = 1;

    /**
     * 设置前台服务
     *
     * @param service 上下文
     */
    public static void setForegroundService(NotificationManager manager, Service service, String content, String channelName, String id, int idx, boolean notifyOnly) {
        // 生成唯一的通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same id names the channel and is passed to the builder, so the notification is
            // posted to this channel; creating it again with an existing id keeps that channel's
            // importance.
            NotificationChannel channel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_HIGH);
            // 生成新的通道
            manager.createNotificationChannel(channel);
        }
        // 设置消息
        final Notification notification = new NotificationCompat
                .Builder(service, id)
                .setSmallIcon(R.drawable.disconnect)
                .setContentTitle("推流服务")
                .setWhen(System.currentTimeMillis())
                .setContentText(content)
                .setAutoCancel(true)
                .setOngoing(true)
                .setTimeoutAfter(500L)
                .build();
        // 仅显示通知或启动前台服务
        if (notifyOnly) {
            // Posting again with the same idx replaces the earlier notification.
            manager.notify(idx, notification);
        } else {
            // Android rejects an idx of 0 here.
            service.startForeground(idx, notification);
        }
    }
}
