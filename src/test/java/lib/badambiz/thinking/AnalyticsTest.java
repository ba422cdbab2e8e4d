/*
 * Checks the analytics bridges by the log lines they write under the ThinkingAnalytics and Adjust
 * tags, read back with Script.logs and Script.lastLog. Lines starting with a brace are tracked
 * records in JSON; other lines describe SDK calls such as init or flush. sent() and props() pick
 * records out by event name or user record type. Each test calls Script.start() first so both SDKs
 * are set up before ThinkingHelper or AdjustUtils is called, and the asserted strings pin down the
 * exact log format.
 */
package lib.badambiz.thinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cocos.game.Script;

import lib.badambiz.adjust.AdjustUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** ThinkingData and Adjust, as the app starts them and the script calls them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Log tag under which ThinkingHelper's SDK calls and records appear.
     */
    private static final String TD = "ThinkingAnalytics";
    /**
     * Suffix ending each Adjust log line that carries the configuration: app token and
     * environment.
     */
    private static final String ADJUST = " app_token=adjusttoken1 environment=sandbox";


    /** The last record ThinkingData sent under this event name (or #type for user records), or null. */
    private static JSONObject sent(String name) throws Exception {
        JSONObject found = null;
        for (String msg : Script.logs(TD)) {
            if (msg.startsWith("{")) {
                JSONObject record = new JSONObject(msg);
                // Event records are matched by #event_name; user records have none and fall back
                // to #type, and getString throws if a record has neither.
                if (name.equals(record.optString("#event_name", record.getString("#type")))) {
                    // Keeps overwriting, so the last matching record wins when an event is tracked
                    // twice.
                    found = record;
                }
            }
        }
        return found;
    }

    private static JSONObject props(String name) throws Exception {
        // Throws NullPointerException when nothing matched, so absence is checked with sent()
        // instead, as for hidden.
        return sent(name).getJSONObject("properties");
    }

    @Test
    public void sdksStartFromManifestAndFollowTheActivity() throws Exception {
        Script.start().pause().resume();
        // Default time zone is set before init, and third-party sharing goes out with the distinct
        // id after auto-tracking is enabled.
        assertEquals(Arrays.asList("setDefaultTimeZone app_id=thinking-app-id UTC",
                "init app_id=thinking-app-id server_url=http://127.0.0.1:8991 mode=NORMAL time_zone=UTC",
                "enableAutoTrack [APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH]",
                "enableThirdPartySharing 4 distinct_id=" + ThinkingHelper.getId()), Script.logs(TD));
        // Adjust sees onCreate with a log level, then one resume per activity resume and a bare
        // pause in between.
        assertEquals(Arrays.asList("onCreate" + ADJUST + " log_level=VERBOSE", "resume" + ADJUST, "pause",
                "resume" + ADJUST), Script.logs("Adjust"));
    }

    @Test
    public void trackKeepsSuperPropertiesTimersAccountAndSwitch() throws Exception {
        Script.start();
        ThinkingHelper.setSuper("{\"server\":\"s1\",\"lang\":\"ug\"}");
        // unsetSuper removes one key and leaves the rest, so only server remains.
        ThinkingHelper.unsetSuper("lang");
        assertEquals("{\"server\":\"s1\"}", ThinkingHelper.getSuper());
        ThinkingHelper.login("acc1");
        // Logging in sends third-party sharing again.
        assertTrue(Script.lastLog(TD).startsWith("enableThirdPartySharing 4 "));
        ThinkingHelper.timeStart("battle");
        ThinkingHelper.track("battle", "{\"win\":true}");
        JSONObject battle = sent("battle");
        assertEquals("acc1", battle.getString("#account_id"));
        assertEquals(ThinkingHelper.getId(), battle.getString("#distinct_id"));
        assertEquals("s1", props("battle").getString("server"));
        assertTrue(props("battle").getBoolean("win"));
        // timeStart makes the next track of the same event carry #duration.
        assertTrue(props("battle").getDouble("#duration") >= 0);

        ThinkingHelper.logout();
        ThinkingHelper.clearSuper();
        ThinkingHelper.track("after", "");
        assertFalse(sent("after").has("#account_id"));
        // An empty property string tracks an event with an empty property map, and clearSuper
        // leaves no super properties to merge.
        assertEquals("{}", props("after").toString());

        ThinkingHelper.enableTrack(false);
        ThinkingHelper.track("hidden", "{}");
        // With tracking off, the event is dropped rather than sent, and getInfo reports isEnabled
        // false.
        assertNull(sent("hidden"));
        assertFalse(new JSONObject(ThinkingHelper.getInfo()).getBoolean("isEnabled"));
        ThinkingHelper.flush();
        assertEquals("flush to http://127.0.0.1:8991", Script.lastLog(TD));
    }

    @Test
    public void userCallsInfoAndConfig() throws Exception {
        Script.start();
        ThinkingHelper.userSet("{\"name\":\"n\"}");
        ThinkingHelper.userSetOnce("{\"first\":\"d1\"}");
        ThinkingHelper.userAdd("{\"coins\":5}");
        ThinkingHelper.userAppend("{\"items\":[\"a\"]}");
        ThinkingHelper.userUnset("name");
        ThinkingHelper.userDelete();
        List<String> users = new ArrayList<>();
        for (String msg : Script.logs(TD)) {
            if (msg.startsWith("{")) {
                JSONObject r = new JSONObject(msg);
                users.add(r.getString("#type") + r.getJSONObject("properties"));
            }
        }
        // Each user call writes one record typed by its operation; userUnset sends the key with
        // value 0 and userDelete an empty map.
        assertEquals("[user_set{\"name\":\"n\"}, user_setOnce{\"first\":\"d1\"}, user_add{\"coins\":5}, "
                + "user_append{\"items\":[\"a\"]}, user_unset{\"name\":0}, user_del{}]", users.toString());

        JSONObject info = new JSONObject(ThinkingHelper.getInfo());
        String id = ThinkingHelper.getId();
        assertEquals(id, info.getString("getDistinctId"));
        assertEquals("thinking-app-id", info.getString("getToken"));
        assertTrue(info.getBoolean("isEnabled"));
        assertFalse(info.getBoolean("hasOptOut"));
        assertFalse(info.getString("getDeviceId").isEmpty());

        ThinkingHelper.config("{\"THINKING_SDK_APP_ID\":\"second\",\"THINKING_SDK_SERVER_URL\":\"http://127.0.0.1:9\","
                + "\"THINKING_SDK_DEBUG_MODE\":true}");
        // config re-initialises with the new app id, DEBUG mode and the device's default time zone
        // instead of UTC.
        assertEquals("init app_id=second server_url=http://127.0.0.1:9 mode=DEBUG time_zone="
                + TimeZone.getDefault().getID(), Script.lastLog(TD));
        assertEquals("second", new JSONObject(ThinkingHelper.getInfo()).getString("getToken"));
        // Re-initialising also yields a new distinct id.
        assertNotEquals(id, ThinkingHelper.getId());
    }

    @Test
    public void dateValuesAndBadJson() throws Exception {
        Script.start();
        // Strings prefixed __Date: become dates, but only at the top level of the properties;
        // nested values and unprefixed strings stay as given.
        ThinkingHelper.track("dates", "{\"at\":\"__Date:2019-01-02 03:04:05\",\"now\":\"__Date:now\","
                + "\"plain\":\"2019\",\"nested\":{\"d\":\"__Date:2019-01-02 03:04:05\"}}");
        SimpleDateFormat sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sent.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject p = props("dates");
        // The date is read in the default zone and sent in UTC with milliseconds, e.g. 2019-01-02
        // 03:04:05 in a UTC default zone becomes 2019-01-02 03:04:05.000.
        assertEquals(sent.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2019-01-02 03:04:05")), p.getString("at"));
        assertTrue(Math.abs(sent.parse(p.getString("now")).getTime() - System.currentTimeMillis()) < 60_000);
        assertEquals("2019", p.getString("plain"));
        assertEquals("__Date:2019-01-02 03:04:05", p.getJSONObject("nested").getString("d"));

        ThinkingHelper.track("baddate", "{\"a\":1,\"at\":\"__Date:tomorrow\"}");
        // One unparseable date empties the whole property map, valid keys such as a included, and
        // the parse error is reported to the script.
        assertEquals("{}", props("baddate").toString());
        assertTrue(Script.last().contains("Unparseable date: \\\"tomorrow\\\""));
        ThinkingHelper.track("badjson", "{oops");
        // Malformed JSON is tracked with empty properties too.
        assertEquals("{}", props("badjson").toString());
    }

    @Test
    public void shownNotificationIsTracked() throws Exception {
        Script.start();
        // Broadcasts the notify action to the app package with a title and extra, as a shown
        // notification would.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cocos.game.alarm.notify")
                .setPackage("com.cocos.game").putExtra("_gh_notify_title", "t").putExtra("_gh_notify_extra", "x1"));
        JSONObject p = props("show_notification");
        assertEquals("x1", p.getString("notification_extra"));
        // The extra is copied into notification_extra, and activity_exists is true because the
        // started activity is alive.
        assertTrue(p.getBoolean("activity_exists"));
    }

    @Test
    public void adjustEventsCarryRevenueAndOrder() {
        Script.start();
        AdjustUtils.trackEvent("abc123");
        AdjustUtils.trackPayEvent("pay001", "order-9", 1.99f, "USD");
        List<String> logs = Script.logs("Adjust");
        // Revenue is written with five decimals, so 1.99f appears as 1.99000, next to currency and
        // order id.
        assertEquals(Arrays.asList("event event_token=abc123 callback_params={}" + ADJUST,
                "event event_token=pay001 revenue=1.99000 currency=USD order_id=order-9 callback_params={}" + ADJUST),
                logs.subList(logs.size() - 2, logs.size()));
    }

    @Test
    public void adjustKeepsOnlyStringParameters() {
        Script.start();
        AdjustUtils.trackEventWithParms("par001", "{\"a\":\"x\",\"n\":1,\"b\":true,\"o\":{\"k\":\"v\"},\"l\":[\"y\"],\"c\":\"z\"}");
        AdjustUtils.trackEventWithParms("bad001", "{oops");
        // Only string values become callback parameters: a and c stay, while the number, boolean,
        // object and array are dropped.
        assertEquals("event event_token=par001 callback_params={a=x, c=z}" + ADJUST, Script.lastLog("Adjust"));
        // The malformed call reports a native error and logs no event, so the last Adjust line is
        // still par001.
        assertTrue(Script.last().startsWith("call_script [\"on_native_error\""));
    }
}
