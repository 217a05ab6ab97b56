/*
 * Builds the settings screen from the preferences XML and fills in summaries for the device
 * identifier and for the stored license key. The key's summary is set only when
 * License.checkLicense accepts it, and then shows the key with its expiry text. Clicks on
 * preferences open dialogs. On creation the screen also starts the platform TTS data check, and
 * onActivityResult reports whether voice data is installed. The preference fields are looked up
 * once in onCreate and later compared by identity in onPreferenceClick, so the keys in the XML
 * must match the strings used here.
 */
package vn.welvorio.lvtd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.DialogManager;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevkfull.R;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Preference mImei;
    private Preference mLicense;
    private Preference mAbout;
    private Preference mVolume ;
    private Preference mdialog;
    /**
     * Request code that ties the CheckTTS launch to its branch in onActivityResult.
     */
    private static final int CODE_CHECK_TTS = 1;
    private Preference mInstallSound;

    /**
     * Id passed to showDialog for the about box; onCreateDialog switches on it, and any other id
     * goes to the base class.
     */
    private final int DLG_ABOUT = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        mImei = (Preference)getPreferenceManager().findPreference("imei");
        mImei.setSummary(getApp().getImei());

        mLicense = (Preference)getPreferenceManager().findPreference("license");
        License lic = new License((App) getApplication());
        // The summary is replaced only when the key validates; otherwise the summary from the XML
        // stays.
        if (lic.checkLicense(getApp().OptionLicense.getValue())==License.REG_SUCCESSFUL){
            mLicense.setSummary(getApp().OptionLicense.getValue()+"\n"+lic.get_date_expride(getApp().OptionLicense.getValue()));
        }
        mLicense.setOnPreferenceChangeListener(this);

        mAbout = getPreferenceManager().findPreference("about");
        mAbout.setOnPreferenceClickListener(this);

        mVolume = getPreferenceManager().findPreference("media_volume");
        mVolume.setOnPreferenceClickListener(this);

        mdialog = (Preference)getPreferenceManager().findPreference("show_dialog");
        mdialog.setOnPreferenceClickListener(this);
        
        mInstallSound = getPreferenceManager().findPreference("sound_reminder");
        mInstallSound.setOnPreferenceClickListener(this);
        // CheckTTS must run after mInstallSound is assigned, because the result handler writes to
        // that field.
        CheckTTS();
        
    }

    /**
     * Resolves the ACTION_CHECK_TTS_DATA intent first and launches it only if some activity
     * handles it; with no handler nothing starts, and the sound entry keeps its XML summary.
     */
    public void CheckTTS(){

        PackageManager pm = this.getPackageManager();
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ResolveInfo resolveInfo = pm.resolveActivity(checkIntent,PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo != null)
            startActivityForResult(checkIntent, CODE_CHECK_TTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case CODE_CHECK_TTS:
                // CHECK_VOICE_DATA_PASS means voice data is present, so the install entry is
                // disabled; any other result leaves it clickable and only changes the summary.
                if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
                    mInstallSound.setEnabled(false);
                    mInstallSound.setSummary(getString(R.string.settings_installed));
                }else{
                    mInstallSound.setSummary(getString(R.string.settings_not_installed));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts every change, so the framework stores the new value; no validation happens here.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        return true;
    }

    /**
     * Managed-dialog factory called through showDialog. The AlertDialog is built before the
     * switch, so for an unknown id it is dropped and the base-class result is returned instead.
     */
    protected Dialog onCreateDialog(int id){

        Dialog dialog = null ;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.create();
        dialog = alert ;
        switch (id) {
            case DLG_ABOUT:
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_about, null);
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setView(layout);
                alert.setTitle(getString(R.string.settings_gioithieu));
                TextView text = (TextView) layout.findViewById(R.id.tv_product_name);

                PackageManager manager = getPackageManager();
                PackageInfo info;
                try {
                    // The version name comes from the installed package info. If the lookup
                    // throws, the text view keeps its layout text, but the movement method below
                    // is still set.
                    info = manager.getPackageInfo(getPackageName(), 0);
                    text.setText(Html.fromHtml(
                            (new StringBuilder())
                                    .append(getString(R.string.app_name))
                                    .append(" ")
                                    .append(info.versionName)
                                    .append("<br/>")
                                    .append("Copyright ©2012 by Sample Software Ltd.<br />")
                                    .append("All rights reserved.<br />")
                                    .append("Visit <a href=\"http://www.sample-software.example\">http://www.sample-software.example</a><br />")
                                    .append("<b>Support:</b> support@sample-software.example<br />")
                                    .append("<b>Address:</b> 1 Example Street, Sample City<br />")
                                    .append("<b>Tel:</b> (+00 0) 00000000").toString()));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // LinkMovementMethod makes the HTML anchor respond to taps; without it the link is
                // only drawn.
                text.setMovementMethod(new LinkMovementMethod());
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog ;
    }

    /**
     * Each branch creates a new DialogManager bound to this activity. Returning false reports the
     * click as unhandled, so the framework's default handling still runs.
     */
    public boolean onPreferenceClick(Preference preference) {
        if(preference == mAbout){
            showDialog(DLG_ABOUT);
        }else if(preference == mVolume){
            DialogManager dlg = new DialogManager(this);
            dlg.showVolumeDialog();
        }else if(preference == mInstallSound){
            DialogManager dlg = new DialogManager(this);
            dlg.showCheckSoundDialog();
        }else if(preference == mdialog){
        	DialogManager dlg = new DialogManager(this);
            dlg.showWailDialog();
        }
        return false;
    }

    public App getApp(){
        return (App) getApplication();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back finishes the activity directly and returns false; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
