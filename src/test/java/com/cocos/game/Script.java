package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lorrelix.commonutils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The engine's side in tests: starts the game as its launcher does and reads what reached the script. */
public final class Script {
    private Script() {
    }

    /**
     * Creates the manifest's content providers as Android does before the app runs, launches AppActivity through its
     * launcher intent, then creates the script environment as the engine does.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<AppActivity> start() {
        CommonUtils.notifyScriptsEnvDestroyed();
        // Each test is a new process on Android, but FileProvider keeps the file roots of an earlier test's folders.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Context context = RuntimeEnvironment.getApplication();
            for (ProviderInfo info : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cocos.game", AppActivity.class.getName());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launcher).setup();
        CommonUtils.notifyScriptsEnvCreated();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message delivered to the script so far ("name json"), after running what is queued. */
    public static List<String> messages() {
        return logs("JsbBridge");
    }

    /** The last message sent to the script, or null. */
    public static String last() {
        return lastLog("JsbBridge");
    }

    /** What was logged under the tag so far (the stand-ins log what they would send), after running what is queued. */
    public static List<String> logs(String tag) {
        idle();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    public static String lastLog(String tag) {
        List<String> all = logs(tag);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
