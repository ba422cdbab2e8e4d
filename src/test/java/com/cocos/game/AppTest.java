/*
 * Checks that the manifest's launcher starts AppActivity under App. It also checks that script
 * calls made before the script environment exists are held, then delivered in call order once the
 * environment is created.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.lorrelix.commonutils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launcherStartsTheGameAndQueuedMessagesReachTheScriptAfterItsEnvironmentExists() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Resets the environment flag, which an earlier test in the same JVM may have left set, so
        // the calls below must queue.
        CommonUtils.notifyScriptsEnvDestroyed();
        android.content.Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cocos.game");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();

        assertSame(activity, CommonUtils.getAppActivity());

        CommonUtils.callScriptFunction("first", 1);
        CommonUtils.callLocalScriptFunction(5, "second");
        // Runs everything posted to the main looper, so a missing message means the calls are held
        // and not just pending.
        Script.idle();
        assertTrue(Script.messages().stream().noneMatch(m -> m.contains("first")));

        CommonUtils.notifyScriptsEnvCreated();
        assertEquals(Arrays.asList("call_script [\"first\",1]", "call_local_script [5,\"second\"]"),
                Script.messages().subList(Script.messages().size() - 2, Script.messages().size()));
        assertNotNull(CommonUtils.getAppActivityRootFrameLayout());
    }
}
