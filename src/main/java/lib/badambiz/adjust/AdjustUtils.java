/*
 * Sets up Adjust attribution tracking from app manifest metadata and sends events to it. init must
 * run before any tracking: it fires the "adjust_sdk_pre_init" app callback, builds the config,
 * starts the SDK and registers a lifecycle listener that forwards each activity resume and pause
 * to Adjust. Each track method builds one AdjustEvent from an event token and hands it to
 * Adjust.trackEvent, adding either string callback parameters or revenue and an order id.
 */
package lib.badambiz.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.lorrelix.commonutils.CommonUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class AdjustUtils {

    public static void init() {
        // Listeners registered under this name run before the metadata is read or the SDK is
        // started.
        CommonUtils.triggerLogicAppCallbacks("adjust_sdk_pre_init");
        String adjustAppToken = CommonUtils.getMetaData("ADJUST_APP_TOKEN", "");
        // The sandbox flag selects both the Adjust environment and verbose SDK logging, while
        // production suppresses SDK logging.
        boolean isUseSandbox = CommonUtils.getMetaData("ADJUST_USE_SANDBOX", false);
        String environment = isUseSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(CommonUtils.getApp(), adjustAppToken, environment);
        if (isUseSandbox) {
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            config.setLogLevel(LogLevel.SUPRESS);
        }
        Adjust.onCreate(config);
        // Adjust hears of resumes and pauses only through this listener, which receives lifecycle
        // events from the moment it is registered.
        CommonUtils.getApp().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    public static void trackEvent(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public static void trackEventWithParms(String eventToken, String params) {
        AdjustEvent event = new AdjustEvent(eventToken);
        CommonUtils.tryLogic(()->{
            // params must be a JSON object string, and only string values become callback
            // parameters, so {"level":"5","score":10} adds level=5 and drops score. If parsing
            // throws, Adjust.trackEvent below is never reached and no event is sent.
            JSONObject paramsObject = new JSONObject(params);
            Iterator<String> keys = paramsObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = paramsObject.get(key);
                if (value instanceof String) {
                    event.addCallbackParameter(key, value.toString());
                }
            }
            Adjust.trackEvent(event);
        });
    }

    public static void trackPayEvent(String eventToken, String orders, float value, String currency) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // The revenue amount and currency code are set together, and the order id is attached to
        // the same event.
        event.setRevenue(value, currency);
        event.setOrderId(orders);
        Adjust.trackEvent(event);
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other lifecycle methods are left empty.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
