/*
 * Follows one alarm from start to finish: it is scheduled, fires into a posted notification, and a
 * tap on that notification reaches the running game. Notifications and alarms are then cancelled,
 * by id for the alarm.
 */
package com.lorrelix.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmPostsNotificationAndTapLaunchesTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AppActivity> c = Script.start();
        List<HashMap<String, Object>> shown = new ArrayList<>();
        // Records the map handed to the helpers each time a notification is shown, so its payload
        // and activity flag can be checked.
        CommonUtils.addLogicAppCallback("logic_show_notification", (CommonUtils.P1Callback<HashMap<String, Object>>) shown::add);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(nm);

        long before = System.currentTimeMillis();
        // Id 7 with a 60 s delay. The window checked below allows for the clock being read inside
        // the call.
        AlarmReceiver.setAlarm("icon", "mipmap", 7, 60, "Title", "Body", "payload");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must lie between 60 s after the moment before the call and 60 s after
        // it returns.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals("com.cocos.game.alarm.notify", shadowOf(alarm.operation).getSavedIntent().getAction());

        alarms.fireAlarm(alarm);
        Script.idle();
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel id and name come from the manifest's meta-data, so the expected values are
        // read from there rather than written here.
        android.os.Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), 128).metaData;
        assertEquals(meta.getString("ALARM_NOTIFICATION_CHANNEL_ID"), n.getChannelId());
        assertEquals(meta.getString("ALARM_NOTIFICATION_CHANNEL_NAME"), nm.getNotificationChannel(n.getChannelId()).getName());
        assertEquals(1, shown.size());
        assertEquals("payload", shown.get(0).get("notification_extra"));
        // True because Script.start left an AppActivity running.
        assertEquals(true, shown.get(0).get("activity_exists"));

        n.contentIntent.send();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // Hands the tap's intent to the existing activity, which forwards the payload to the
        // script as android_on_new_indent.
        c.newIntent(launch);
        assertEquals("call_script [\"android_on_new_indent\",\"payload\"]", Script.last());

        AlarmReceiver.cancelAll();
        assertEquals(0, notifications.size());
        // Counted relative to what is already scheduled, so only the change caused by setAlarm and
        // cancelAlarm with id 8 is checked.
        int scheduled = alarms.getScheduledAlarms().size();
        AlarmReceiver.setAlarm("icon", "mipmap", 8, 30, "T2", "B2", "e2");
        assertEquals(scheduled + 1, alarms.getScheduledAlarms().size());
        AlarmReceiver.cancelAlarm(8);
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }
}
