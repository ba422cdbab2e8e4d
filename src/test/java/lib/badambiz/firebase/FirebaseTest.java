/*
 * Robolectric tests for the game's Firebase bridge: analytics, Crashlytics, the FCM token and the
 * push messaging service. Each test starts the game with Script.start and checks what Script
 * records: lastLog and logs give the lines written under a tag such as FirebaseAnalytics, and last
 * gives the newest message sent to the script side. The messaging service is driven directly with
 * buildService and startCommand, and posted notifications are read from the shadow
 * NotificationManager.
 */
package lib.badambiz.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    /**
     * Kept so the push test can deliver the notification's launch intent to the running game
     * activity with newIntent.
     */
    private ActivityController<AppActivity> controller;
    private Application app;

    @Before
    public void start() {
        controller = Script.start();
        app = RuntimeEnvironment.getApplication();
    }


    @Test
    public void analyticsCallsReachFirebase() throws Exception {
        // The instance id is 32 lowercase hex characters and is reported again in every later
        // getInfo call.
        String id = new org.json.JSONObject(FirebaseUtils.getInfo()).getString("instanceId");
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertTrue(FirebaseUtils.getInfo().contains(id));
        FirebaseUtils.setCollection(true);
        // The timeout string is read as seconds and logged in milliseconds: 1800 becomes 1800000
        // ms.
        FirebaseUtils.setTimeout("1800");
        FirebaseUtils.setUser("u1");
        FirebaseUtils.setProperty("vip", "3");
        // The logged event carries the user id and the user property set just before it.
        FirebaseUtils.logEvent("level_up", "{\"level\":3}");
        assertEquals("[setAnalyticsCollectionEnabled true, setSessionTimeoutDuration 1800000 ms, setUserId u1, "
                + "setUserProperty vip=3, logEvent level_up {level:Integer=3} user=u1 properties={vip=3}]",
                Script.logs("FirebaseAnalytics").toString());

        // With collection off the event is only noted locally as not sent.
        FirebaseUtils.setCollection(false);
        FirebaseUtils.logEvent("hidden", "{}");
        assertEquals("collection disabled, not sent: hidden", Script.lastLog("FirebaseAnalytics"));
        // A timeout that is not a number is reported to the script as a NumberFormatException
        // rather than thrown.
        FirebaseUtils.setTimeout("soon");
        assertTrue(Script.last().contains("NumberFormatException"));
    }

    @Test
    public void eventParamsBecomeTypedBundleValues() {
        // Values become typed bundle entries: 3 fits an int and becomes Integer, 5000000000 is
        // beyond int range and becomes Long, 1.5 becomes Double; keys are listed in sorted order.
        FirebaseUtils.logEvent("e", "{\"b\":true,\"i\":3,\"l\":5000000000,\"d\":1.5,\"s\":\"x\"}");
        assertEquals("logEvent e {b:Boolean=true, d:Double=1.5, i:Integer=3, l:Long=5000000000, s:String=x}"
                + " user=null properties={}", Script.lastLog("FirebaseAnalytics"));
        // A JSON array instead of an object is logged as an event with an empty bundle.
        FirebaseUtils.logEvent("empty", "[]");
        assertTrue(Script.lastLog("FirebaseAnalytics").startsWith("logEvent empty {} "));

        // A nested object is rejected as "invalid value:n" and unparsable text as "invalid json
        // string"; both go to the script's on_native_error and are not logged as analytics events.
        String[][] bad = {{"{\"n\":{\"a\":1}}", "invalid value:n"}, {"{oops", "invalid json string"}};
        for (String[] c : bad) {
            FirebaseUtils.logEvent("bad", c[0]);
            String last = Script.last();
            assertTrue(last, last.startsWith("call_script [\"on_native_error\",\"java exception\",\"" + c[1]));
        }
        // Only the events "e" and "empty" reached analytics, so the two bad calls added nothing.
        assertEquals(2, Script.logs("FirebaseAnalytics").size());
    }

    @Test
    public void crashlyticsRecordsLogsUserAndExceptions() {
        FirebaseUtils.crashlyticsSetCustomKeyValue("stage", "boss");
        FirebaseUtils.crashlyticsLog("entered boss");
        FirebaseUtils.crashlyticsSetUserID("u9");
        // The report bundles the user id, the custom keys and the log lines set earlier, then a
        // Java stack trace whose frames include the recording method.
        FirebaseUtils.crashlyticsRecordException("boom");
        String report = Script.lastLog("FirebaseCrashlytics");
        assertTrue(report, report.startsWith("recordException java.lang.Exception: boom user=u9 "
                + "keys={stage:String=boss} logs=[entered boss]\n\tat "));
        assertTrue(report, report.contains("FirebaseUtils.crashlyticsRecordException(FirebaseUtils.java:"));

        FirebaseUtils.setCrashlyticsCollectionEnabled(false);
        // Each line of the script stack becomes its own "at" frame, and with collection off the
        // report is kept but marked as not sent.
        FirebaseUtils.crashlyticsRecordScriptsException("TypeError: x is undefined", "at fight (main.js:10)\nat loop (main.js:3)\n");
        assertEquals("recordException lib.badambiz.firebase.FirebaseUtils$ScriptsException: TypeError: x is undefined"
                + " user=u9 keys={stage:String=boss} logs=[entered boss]\n\tat at fight (main.js:10)\n\tat at loop (main.js:3)"
                + "\n(collection disabled: kept on the device, not sent)", Script.lastLog("FirebaseCrashlytics"));
    }

    @Test
    public void crashlyticsKeyTypes() {
        // Unlike analytics, every JSON integer becomes a Long, even 3; booleans, strings and
        // doubles keep their types.
        FirebaseUtils.crashlyticsSetCustomKeyValues("{\"s\":\"a\",\"b\":true,\"n\":3,\"big\":5000000000,\"d\":2.5}");
        FirebaseUtils.crashlyticsSetCustomKeyValue("l", 7L);
        FirebaseUtils.crashlyticsSetCustomKeyValue("f", 1.5f);
        FirebaseUtils.crashlyticsSetCustomKeyValue("ok", false);
        assertEquals("[setCustomKey s:String=a, setCustomKey b:Boolean=true, setCustomKey n:Long=3, "
                + "setCustomKey big:Long=5000000000, setCustomKey d:Double=2.5, setCustomKey l:Long=7, "
                + "setCustomKey f:Float=1.5, setCustomKey ok:Boolean=false]", Script.logs("FirebaseCrashlytics").toString());
        // The nested object and the null are skipped, so only k is set, and the total is 9 lines:
        // 5 from the first JSON, 3 single keys, and 1 here.
        FirebaseUtils.crashlyticsSetCustomKeyValues("{\"o\":{},\"z\":null,\"k\":\"v\"}");
        assertEquals("setCustomKey k:String=v", Script.lastLog("FirebaseCrashlytics"));
        assertEquals(9, Script.logs("FirebaseCrashlytics").size());
    }

    @Test
    public void fcmTokenAndNewTokenReachTheScript() throws Exception {
        // The reply goes to the local callback as [callback id, true, token]; the token has a
        // 22-character prefix, a colon and a suffix.
        FirebaseUtils.reqFcmToken(7);
        JSONArray reply = new JSONArray(Script.last().substring("call_local_script ".length()));
        String token = reply.getString(2);
        assertEquals("[7,true,\"" + token + "\"]", reply.toString());
        assertTrue(token, token.matches("[\\w-]{22}:[\\w-]+"));
        // A second request returns the same token rather than a new one.
        FirebaseUtils.reqFcmToken(8);
        assertEquals("call_local_script [8,true,\"" + token + "\"]", Script.last());

        // Firebase hands the new token to the app's messaging service.
        Intent started = shadowOf(app).getNextStartedService();
        // The new token reaches the app's messaging service as a started service intent, and
        // running that command forwards it to the script.
        assertEquals(MyFirebaseMessagingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyFirebaseMessagingService.class, started).create().startCommand(0, 1);
        assertEquals("call_script [\"androidOnNewFCMToken\",\"" + token + "\"]", Script.last());
    }

    /**
     * Builds an intent in the messaging event format with a notification title and body; data must
     * list keys and values in pairs, since an odd length would read past the end.
     */
    private static Intent message(String title, String body, String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234")
                .putExtra("google.message_id", "m1").putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        return intent;
    }

    @Test
    public void pushMessagePostsNotificationThatOpensTheGame() throws Exception {
        // A message with both title and body posts one notification on the game_push channel, and
        // the data pair is kept for when the user opens it.
        Robolectric.buildService(MyFirebaseMessagingService.class, message("Gift", "Open to claim", "gift", "42"))
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Gift", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open to claim", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("game_push", n.getChannelId());
        assertEquals("Game messages", nm.getNotificationChannel("game_push").getName());

        // Sending the content intent launches the game activity; delivering it with newIntent
        // passes the message data to the script as a JSON string.
        n.contentIntent.send();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        controller.newIntent(launch);
        assertEquals("call_script [\"android_on_new_firebase_message\",\"{\\\"gift\\\":\\\"42\\\"}\"]", Script.last());
    }

    @Test
    public void trackingAndIncompleteMessagesPostNothing() {
        // A message carrying the af-uinstall-tracking key, and a message with a title but no body,
        // both post no notification.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                message("t", "b", "af-uinstall-tracking", "1")).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "no body"))
                .create().startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
