/*
 * Reads the Play install referrer once per installation and stores it when it is numeric.
 * startGetReferrer writes a marker to the shared preferences file, then opens an
 * InstallReferrerClient. The library then calls onInstallReferrerSetupFinished on the same object,
 * which uses the stored client to read the referrer, close the connection and save the value under
 * the referral key. The client field links the two calls and is set only on the first run.
 */
package adt14.rbs.com.lunasin.helper;

import adt14.rbs.com.lunasin.LunasinApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class RefererReceiver implements InstallReferrerStateListener {
    protected static final String LOG_TAG = RefererReceiver.class.getSimpleName();
    private InstallReferrerClient referrerClient;

    public void startGetReferrer(Context context) {
        try {
            SharedPreferences prefsReferral = LunasinApplication.getAppContext()
                    .getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
            // The marker is saved before connecting, so a failed, unsupported or disconnected
            // attempt is never retried on a later start.
            if (!prefsReferral.contains("runreferrer")) {
                SharedPreferences.Editor editorReferral = prefsReferral.edit();
                editorReferral.putString("runreferrer", "true");
                editorReferral.apply();
                referrerClient = InstallReferrerClient.newBuilder(context).build();
                referrerClient.startConnection(this);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                Log.d(LOG_TAG, "InstallReferrer Response.OK");
                try {
                    // Runs only for OK, when the connection opened in startGetReferrer is ready to
                    // query.
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    long appInstallTime = response.getInstallBeginTimestampSeconds();
                    Log.d(LOG_TAG, "InstallReferrer " + referrerUrl);
                    // The connection is closed before the numeric check, so it is released even
                    // when the value is rejected.
                    referrerClient.endConnection();
                    // only numeric referrers are stored; anything else throws here
                    Integer.parseInt(referrerUrl);
                    // Reached only when the whole referrer parsed as an int, so numbers beyond the
                    // int range are dropped as well.
                    SharedPreferences prefsReferral = LunasinApplication.getAppContext()
                            .getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorReferral = prefsReferral.edit();
                    editorReferral.putString("referral", referrerUrl);
                    editorReferral.apply();
                } catch (Exception e) {
                    // Any failure here, including a non-numeric referrer, is only logged, and
                    // nothing is stored.
                    Log.e(LOG_TAG,""+e.getMessage());
                }

                break;
            // The other outcomes only log; because the marker is already set, no referral is ever
            // stored for this installation.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Log.w(LOG_TAG, "InstallReferrer Response.FEATURE_NOT_SUPPORTED");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Log.w(LOG_TAG, "InstallReferrer Response.SERVICE_UNAVAILABLE");
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                Log.w(LOG_TAG, "InstallReferrer Response.DEVELOPER_ERROR");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                Log.w(LOG_TAG, "InstallReferrer Response.SERVICE_DISCONNECTED");
                break;
        }
    }
    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.w(LOG_TAG, "InstallReferrer onInstallReferrerServiceDisconnected()");
    }
}
