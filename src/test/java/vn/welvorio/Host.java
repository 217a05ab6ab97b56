/*
 * Gives the Robolectric application what a phone would give: mounted external storage, phone-state
 * and SMS permissions, a fixed device id, an active Wi-Fi connection and a default text-to-speech
 * voice-data check activity. phone sets all of these at once. network can also be called alone
 * later to switch connectivity on or off.
 */
package vn.welvorio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's part: what a phone gives the app and Robolectric leaves off. */
public final class Host {
    /**
     * The id the shadow TelephonyManager reports once phone has run.
     */
    public static final String DEVICE_ID = "356938035643809";

    private Host() {
    }

    public static void phone(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        network(app, true);
        // a TTS engine: its voice data check is there to be started
        ResolveInfo tts = new ResolveInfo();
        tts.activityInfo = new ActivityInfo();
        tts.activityInfo.packageName = "com.example.tts";
        tts.activityInfo.name = "com.example.tts.CheckVoiceData";
        tts.isDefault = true;
        // Makes ACTION_CHECK_TTS_DATA resolve to a default activity, so the app finds a handler
        // when it asks for one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), tts);
    }

    public static void network(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When connected is false, the active network info is null, which ConnectivityManager
        // callers read as no connection.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }
}
