// Stand-in for the ThinkingData analytics SDK (analytics service, not served): one configuration per app id
// within the application: its server URL, default time zone (used to write event times) and mode.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    private static final Map<String, TDConfig> sConfigs = new HashMap<>();

    final Context context;
    final String appId;
    final String serverUrl;
    TimeZone timeZone = TimeZone.getDefault();
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** The config of this app id: the first call for an app id makes it, later calls give it back unchanged. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        Context app = context.getApplicationContext();
        TDConfig config = sConfigs.get(appId);
        if (config == null || config.context != app) {
            config = new TDConfig(app, appId, serverUrl);
            sConfigs.put(appId, config);
        }
        return config;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        Log.i(ThinkingAnalyticsSDK.TAG, "setDefaultTimeZone app_id=" + appId + " " + timeZone.getID());
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
        Log.i(ThinkingAnalyticsSDK.TAG, "setMode app_id=" + appId + " " + mode);
    }
}
