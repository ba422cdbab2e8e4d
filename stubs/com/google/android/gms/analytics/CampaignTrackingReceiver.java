// Stand-in for Google Analytics' install campaign receiver (Play services analytics, not reachable here): takes the
// Play Store's INSTALL_REFERRER broadcast, decodes its "referrer" extra into campaign parameters and logs (tag
// CampaignTrackingReceiver) the campaign it would attach to the next hit.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final String TAG = "CampaignTrackingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null || referrer.isEmpty()) {
            Log.w(TAG, "no referrer");
            return;
        }
        // The Play Store sends the referrer URL-encoded once.
        if (!referrer.contains("=")) {
            referrer = Uri.decode(referrer);
        }
        Uri query = Uri.parse("?" + referrer);
        JSONObject campaign = new JSONObject();
        try {
            for (String name : query.getQueryParameterNames()) {
                campaign.put(name, query.getQueryParameter(name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, "campaign " + campaign);
    }
}
