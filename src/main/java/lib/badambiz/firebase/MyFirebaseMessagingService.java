/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived drops messages whose data carries
 * the "af-uinstall-tracking" key. For messages with both a notification title and a body,
 * sendNotification posts a local notification; tapping it opens the app's launch activity with the
 * message data as a JSON string extra named "_firebase_remote_message". onNewToken passes each new
 * token to logic-app callbacks and to a script function.
 */
package lib.badambiz.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrelix.commonutils.CommonUtils;

import org.json.JSONObject;

/**
 * BADAM GAME 游戏FCM服务
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BADAM_GAME_FCM";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //收到消息
        if (remoteMessage==null) return;
        Log.d(TAG, "MESSAGE_FROM"+remoteMessage.getFrom());

        //@IGNORE_ME 打点消息 前台（无论本地通知或data消息）
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        //正常通知（前台）
        if (remoteMessage.getNotification()!=null && remoteMessage.getNotification().getTitle()!=null && remoteMessage.getNotification().getBody()!=null) {
            try {
                // The data map is serialized to JSON, e.g. {"k":"v"}; any failure while building
                // the notification is only printed.
                sendNotification(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody(),
                        new JSONObject(remoteMessage.getData()).toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        //分配新运行时凭证
        Log.d(TAG, "NEW_TOKEN"+s);
        CommonUtils.triggerLogicAppCallbacks("MyFirebaseMessagingService-onNewToken", s);
        CommonUtils.callScriptFunction("androidOnNewFCMToken", s);
    }

    private void sendNotification(String title, String content, String data) throws Exception {
        String NOTIFICATION_CHANNEL_ID = CommonUtils.getMetaData("BADAM_GAME_FCM_CHANNEL_ID", "BADAM_GAME_DEFAULT_CHANNEL_ID");
        String NOTIFICATION_CHANNEL_NAME = CommonUtils.getMetaData("BADAM_GAME_FCM_CHANNEL_NAME", "BADAM GAME NOTIFICATION CHANNEL");

        //推送通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager==null) return;

        //注册GAME数据，供程序自己处理
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("_firebase_remote_message",data);
        // Every notification uses request code 0 and the same launch intent, so they share one
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extra with the newest data.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Context context = getApplicationContext();
        //图标
        int iconId = CommonUtils.getResID("notification", "drawable", context);
        // The small icon uses drawable "notification" and falls back to mipmap "icon" when that
        // lookup returns 0; the large icon always uses mipmap "icon".
        int logoId = CommonUtils.getResID("icon", "mipmap", context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(iconId != 0 ? iconId : logoId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), logoId))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);

        //安卓8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8.0; creating one again with an existing id does
            // not reset the user's settings for it.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The current time gives each notification its own id, so a new one does not replace an
        // earlier one.
        notificationManager.notify((int) System.currentTimeMillis()/* ID of notification */, notificationBuilder.build());
    }
}
