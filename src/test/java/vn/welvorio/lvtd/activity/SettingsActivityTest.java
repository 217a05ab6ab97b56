/*
 * Tests the preference screen against the values the app reads back. open builds SettingsActivity
 * and idles the main looper. click finds the adapter row whose item is the very Preference that
 * findPreference returns for the key, clicks it and returns the latest alert dialog, which may be
 * an older one if the click opened none. ok presses the positive button and idles. The tests cover
 * the license and status-bar options, the volume dialog, the reminder interval, the about box and
 * the sound reminder checkbox.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.welvorio.Host;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtdtalkevc.activity.ShowDialogActivity;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the entry with this key in the settings list; gives the dialog it opened, if any. */
    private AlertDialog click(SettingsActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity; an unknown key matches no row, so nothing is clicked.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void valuesSetHereAreWhatAppReads_wrongKeyLeavesSummary() {
        SettingsActivity activity = open();
        App app = (App) activity.getApplication();
        // The imei entry shows the device id as its summary.
        assertEquals(Host.DEVICE_ID, activity.findPreference("imei").getSummary());
        CharSequence summary = activity.findPreference("license").getSummary();

        AlertDialog typing = click(activity, "license");
        ((EditTextPreference) activity.findPreference("license")).getEditText().setText("1A2B3C-30");
        ok(typing);
        assertEquals("1A2B3C-30", app.OptionLicense.getValue());
        // The typed code is stored as is, yet a newly opened screen keeps the summary it had
        // before, so this code does not change the license summary.
        assertEquals(summary, open().findPreference("license").getSummary());

        // One tap on this entry leaves OptionShowStatusBar false.
        click(activity, "show_status_bar");
        assertFalse(app.OptionShowStatusBar.getValue());
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // With the status bar off, a newly built BaseActivity window gets FLAG_FULLSCREEN.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void volumeDialogSetsMusicStream() {
        SettingsActivity activity = open();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AlertDialog dialog = click(activity, "media_volume");
        SeekBar bar = dialog.findViewById(R.id.sb_volume);
        // The bar's maximum equals the music stream's maximum, so progress maps one to one onto
        // volume levels: progress 3 sets volume 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        ok(dialog);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void reminderUsesIntervalSetInItsDialog() {
        SettingsActivity activity = open();
        AlertDialog dialog = click(activity, "show_dialog");
        ((SeekBar) dialog.findViewById(R.id.sb_volume)).setProgress(1);
        // Progress 1 is labelled as a two-minute interval.
        assertEquals("2 phút", ((TextView) dialog.findViewById(R.id.sb_wail)).getText().toString());
        ok(dialog);
        activity.finish();
        // Clears the recorded dialogs so that only one shown by ShowDialogActivity can be the
        // latest.
        ShadowAlertDialog.reset();

        Robolectric.buildActivity(ShowDialogActivity.class).setup();
        // No dialog after 119 seconds and one showing at 120 seconds proves the two-minute
        // interval chosen above is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aboutShowsVersion_soundDialogTurnsReminderOff() {
        SettingsActivity activity = open();
        AlertDialog about = click(activity, "about");
        // The about box names the product with its version.
        assertTrue(((TextView) about.findViewById(R.id.tv_product_name)).getText().toString().startsWith("LVTD Talk 1.0"));
        about.dismiss();

        AlertDialog sound = click(activity, "sound_reminder");
        CheckBox later = sound.findViewById(R.id.cb_remind_later);
        // Remind-later starts unticked, and ticking it turns OptionShowTTSReminder off at once,
        // without pressing any button.
        assertFalse(later.isChecked());
        later.performClick();
        assertFalse(((App) activity.getApplication()).OptionShowTTSReminder.getValue());
    }
}
