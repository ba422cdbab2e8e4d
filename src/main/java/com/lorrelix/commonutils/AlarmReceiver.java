/*
 * Schedules one-shot local notifications through AlarmManager and shows them when the alarm
 * broadcast comes back to this receiver. setAlarm packs title, content and extra into a broadcast
 * intent whose action is the package name plus ".alarm.notify", and cancelAlarm rebuilds the same
 * intent to find and drop a pending alarm. onReceive routes matching broadcasts to
 * handleAlarmNotify, which posts a notification that opens the launcher activity carrying the
 * extra and then tells the script layer through the "logic_show_notification" callback. The static
 * methods need CommonUtils.getAppActivity() to return a live activity.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;

public class AlarmReceiver extends BroadcastReceiver {
	public final static String TAG = AlarmReceiver.class.getSimpleName();

	/**
	 * delay is in seconds, counted from now in wall-clock time, and RTC_WAKEUP wakes the device;
	 * for example delay 30 fires at currentTimeMillis() + 30000. reqcode is the PendingIntent
	 * request code, so calls with the same reqcode address the same alarm.
	 */
	public static void setAlarm(String notificationImageName, String notificationImageType, int reqcode, int delay, String title, String content, String extra) {
		_notificationImage = notificationImageName;
		_notificationImageType = notificationImageType;

		Activity activity = CommonUtils.getAppActivity();

		Intent intent = new Intent();
		intent.setPackage(activity.getPackageName());
		intent.setAction(activity.getPackageName() + ".alarm.notify");
		intent.putExtra("_gh_notify_title", title);
		intent.putExtra("_gh_notify_content", content);
		intent.putExtra("_gh_notify_extra", extra);
		// handleAlarmNotify reads this value back as both the notification id and the request code
		// of the notification's content PendingIntent.
		intent.putExtra("_gh_notify_reqcode", BASE_NOTIFY_REQ_CODE);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, reqcode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first drops any alarm already scheduled with a matching PendingIntent, so a
		// repeat call with the same reqcode reschedules it rather than adding a second one.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pendingIntent);
	}

	/**
	 * Removes every notification this app is currently showing; alarms that are still scheduled
	 * are not touched.
	 */
	public static void cancelAll() {
		Activity activity = CommonUtils.getAppActivity();
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * The intent must match setAlarm's by package, action and request code, because PendingIntent
	 * matching ignores extras. With FLAG_NO_CREATE nothing new is created, and null comes back
	 * when no alarm with this reqcode is pending.
	 */
	public static void cancelAlarm(int reqcode) {
		Intent intent = new Intent();

		Activity activity = CommonUtils.getAppActivity();
		intent.setPackage(activity.getPackageName());
		intent.setAction(activity.getApplicationInfo().packageName + ".alarm.notify");
		intent.putExtra("_gh_notify_reqcode", reqcode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, reqcode, intent,
			PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent != null) {
			AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------------//

	static String sPackageName = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, String.format("recv %s", action));

		// The package name is looked up on the first broadcast and cached for later ones.
		if (TextUtils.isEmpty(sPackageName)) {
			sPackageName = context.getApplicationInfo().packageName;
		}
		if ((sPackageName + ".alarm.notify").equals(action)) {
			handleAlarmNotify(context, intent);
		}
	}

	static String _notificationImage;
	static String _notificationImageType;
	private static final int BASE_NOTIFY_REQ_CODE = 2000;

	private void handleAlarmNotify(Context context, Intent intent) {
		String channelId = TinyCommonTools.getMetaData(context, "ALARM_NOTIFICATION_CHANNEL_ID", "channel id");
		String channelName = TinyCommonTools.getMetaData(context, "ALARM_NOTIFICATION_CHANNEL_NAME", "channel name");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The launch intent receives the alarm's extra under "_gh_extra", so the activity opened
		// from the notification can read what the alarm carried.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String launchExt = intent.getStringExtra("_gh_notify_extra");
		launchIntent.putExtra("_gh_extra", launchExt);
		Log.d(TAG, String.format("handleAlarmNotify launchExtra \"%s\"", launchExt));

		{
			String title = intent.getStringExtra("_gh_notify_title");
			String content = intent.getStringExtra("_gh_notify_content");
			int reqcode = intent.getIntExtra("_gh_notify_reqcode", 0);

			PendingIntent pi = PendingIntent.getActivity(context, reqcode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// If this lookup returns 0, the app's mipmap "icon" is used as the small icon instead.
			int resId = CommonUtils.getResID("notification", "drawable", context); // 根据名字获取通知小图标资源ID
			if (resId == 0) {
				resId = CommonUtils.getResID("icon", "mipmap", context); // 默认为应用图标
			}
			Notification notification = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(resId)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), CommonUtils.getResID("icon", "mipmap", context))) // 根据名字获取资源ID
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();

			// On Android 8 and later a notification is shown only through an existing channel, so
			// the channel is created before each notify.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // 兼容 Android 8
				notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
			}
			notificationManager.notify(reqcode, notification);
		}

		HashMap<String, Object> args = new HashMap<>();
		{
			args.put("notification_extra", launchExt);
			// activity_exists tells the script whether an app activity was alive when the alarm
			// fired.
			boolean activityExists = CommonUtils.getAppActivity() != null;
			args.put("activity_exists", activityExists);
		}
		CommonUtils.triggerLogicAppCallbacks("logic_show_notification", args);
	}
}
