/*
 * Robolectric tests for the game's Google bridge: sign-in, Play services availability, in-app
 * review, a store with nothing on sale, and the install referrer. Each test discards the pay
 * helper and then starts the game with Script.start, so billing setup happens again for the new
 * activity. The install helper adds packages to the shadow package manager, because logout,
 * availability and review all depend on whether the Play services or Play Store package is
 * present. Results are read from the bridge's getters and from the messages Script recorded for
 * the script side.
 */
package lib.badambiz.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import lib.badambiz.google.pay.GooglePayHelper;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private ActivityController<AppActivity> controller;
    private Application app;

    @Before
    public void start() {
        // Discarded before the start, so billing setup runs again for this activity; the store
        // test counts the setup message sent by this start.
        GooglePayHelper.destroy();
        controller = Script.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void install(String packageName) {
        // Only the package name is set, which is all the presence checks here need.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs Google.login through the sign-in screen; the user picks the first account, or leaves. */
    private JSONObject signIn(boolean pick) throws Exception {
        assertTrue(Google.login());
        assertNull(Google.getLoginResult());
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Sign-in is expected to start with this request code, and its result is passed back under
        // the same intent.
        assertEquals(0x4000, started.requestCode);
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        if (pick) {
            ListView list = screen.findViewById(android.R.id.list);
            // Clicking the first list row picks that account; finishing instead leaves the screen
            // without a pick.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        } else {
            screen.finish();
        }
        shadowOf(controller.get()).receiveResult(started.intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return new JSONObject(Google.getLoginResult());
    }

    @Test
    public void signInReturnsTheAccountAndLogoutNeedsPlayServices() throws Exception {
        // The account is added first, so the sign-in list has a row to pick; the token joins a
        // client id and the account name with a colon.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        JSONObject result = signIn(true);
        assertTrue(result.getBoolean("isSuccess"));
        assertEquals("success", result.getString("message"));
        assertEquals("player@example.com", result.getString("userId"));
        assertEquals("000000000000-local.apps.googleusercontent.com:player@example.com", result.getString("token"));

        // Without the Play services package logout fails and keeps the result; once it is
        // installed logout succeeds and clears it.
        assertFalse(Google.logout());
        assertEquals(result.toString(), Google.getLoginResult());
        install("com.google.android.gms");
        assertTrue(Google.logout());
        assertNull(Google.getLoginResult());
    }

    @Test
    public void leavingTheSignInScreenGivesTheStatusCode() throws Exception {
        JSONObject result = signIn(false);
        assertFalse(result.getBoolean("isSuccess"));
        assertFalse(result.has("token"));
        // Leaving the screen gives a failed result without a token, and the message carries status
        // code 12501.
        assertTrue(result.getString("message"), result.getString("message").startsWith("failure, error_code:12501,"));
    }

    @Test
    public void availabilityFollowsInstalledPlayServicesAndOffersTheFix() {
        // Without Play services the code is 1; with false no dialog is shown, and with true a
        // dialog is posted that appears after idle.
        assertEquals(1, Google.getGoogleAvailabilityCode(false));
        Script.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Google.isShowReviewSupported());

        assertEquals(1, Google.getGoogleAvailabilityCode(true));
        Script.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button starts a market intent for the Play services package with
        // request code 1024.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Script.idle();
        ShadowActivity.IntentForResult fix = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(1024, fix.requestCode);
        assertEquals("market://details?id=com.google.android.gms", fix.intent.getDataString());

        install("com.google.android.gms");
        // Once Play services is installed the code is 0, and review becomes supported.
        assertEquals(0, Google.getGoogleAvailabilityCode(true));
        assertTrue(Google.isShowReviewSupported());
    }

    @Test
    public void reviewNeedsThePlayStore() {
        // Without the Play Store callback 7 receives false and PLAY_STORE_NOT_FOUND; after the
        // store is installed callback 8 receives true.
        Google.tryShowReviewWindow(7);
        String failed = Script.last();
        assertTrue(failed, failed.startsWith("call_local_script [7,false,\"PLAY_STORE_NOT_FOUND"));
        install("com.android.vending");
        Google.tryShowReviewWindow(8);
        assertEquals("call_local_script [8,true]", Script.last());
    }

    @Test
    public void unpaidStoreSellsNothing() {
        // Expected setup message; recreating the activity sends it a second time.
        String setUp = "call_script [\"google_pay_setup_finished\",0,\"ERR_CODE:0,ERR_NAME:OK|=|\"]";
        controller.recreate();
        assertTrue(Google.isConnectionReady());
        assertTrue(Google.canSubscribe());
        Google.tryConnectService();
        // One from the start, one from the recreated activity.
        assertEquals(2, Script.messages().stream().filter(setUp::equals).count());

        // Buying an unknown product fails with DETAILS_NOT_FOUND and code 4, and the order check
        // gives -1.
        Google.pay("order-1", "gem_unsold");
        String failed = Script.last();
        assertTrue(failed, failed.startsWith("call_script [\"google_pay_billing_failed\",\"DETAILS_NOT_FOUND,code:4,"));
        assertTrue(failed, failed.endsWith("false,\"gem_unsold\",\"order-1\"]"));
        assertEquals(-1, Google.checkOrderResult("order-1"));

        // The product query replies to callback 5 with code 4, ITEM_UNAVAILABLE and an empty
        // product map.
        Google.getProductsInfo(false, "[\"coin_unsold\"]", 5);
        assertEquals("call_local_script [5,4,\"ERR_CODE:4,ERR_NAME:ITEM_UNAVAILABLE|=|"
                + "No inapp product on sale: [coin_unsold]\",\"{}\"]", Script.last());
        // requestInventory returns true but sends the script no message, since nothing has been
        // bought.
        int before = Script.messages().size();
        assertTrue(Google.requestInventory());
        assertEquals(before, Script.messages().size());
    }

    @Test
    public void installReferrerReachesCampaignTracking() throws Exception {
        // The referrer comes URL-encoded; the receiver decodes it and splits it into utm key/value
        // pairs for campaign tracking.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc"));
        assertEquals("campaign {\"utm_source\":\"google\",\"utm_medium\":\"cpc\"}",
                Script.lastLog("CampaignTrackingReceiver"));
    }
}
