/*
 * Forwards every broadcast it receives to a new Google Analytics CampaignTrackingReceiver, which
 * does all of the handling.
 */
package lib.badambiz.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class GoogleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
    }
}
