/*
 * Feeds network changes through the real connectivity broadcast and checks the name each kind of
 * network maps to. Both the script message and ConnectivityHelper.getName report that name.
 */
package com.lorrelix.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cocos.game.Script;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityHelperTest {
    /**
     * Builds a connected network of the given type and subtype; available decides whether it
     * counts as reachable.
     */
    private static NetworkInfo info(int type, int subtype, boolean available) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, available,
                NetworkInfo.State.CONNECTED);
    }

    /** Sets the active network, lets Android broadcast the change, and returns what the script got. */
    private static String change(NetworkInfo active) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String last = Script.last();
        String name = ConnectivityHelper.getName();
        // The name is JSON-escaped in the message, so 3/4g appears as 3\/4g; more fields follow
        // the comma.
        assertTrue(last, last.startsWith("call_script [\"androidOnNetworkChanged\",\"" + name.replace("/", "\\/") + "\","));
        return name;
    }

    @Test
    public void networkChangesReachTheScriptWithTheMappedName() {
        // The previous test's activity was never destroyed: release the receiver as its onDestroy would.
        ConnectivityHelper.getInstance().unregisterReceiver(RuntimeEnvironment.getApplication());
        Script.start();
        assertEquals("wifi", change(info(ConnectivityManager.TYPE_WIFI, 0, true)));
        // A mobile network is reported as 3/4g even with a GPRS subtype, and Ethernet falls to
        // unknow.
        assertEquals("3/4g", change(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true)));
        assertEquals("unknow", change(info(ConnectivityManager.TYPE_ETHERNET, 0, true)));
        assertEquals("not_reachable", change(info(ConnectivityManager.TYPE_WIFI, 0, false)));
        // No active network at all also maps to not_reachable, and the details carry isInfoNull
        // true.
        assertEquals("not_reachable", change(null));
        assertTrue(Script.last().contains("{\\\"isInfoNull\\\":true}"));
    }
}
