/*
 * Shows a registration screen where the user can unlock the app with a license code, request a
 * code by SMS, or use up a trial run. onCreate inflates the register layout into the base content
 * container, routes every button to onClick, and warns if the stored license has expired. onClick
 * dispatches by view id. An accepted code is stored in OptionLicense, the SMS path checks a
 * digits-only product key before calling sendSMS, and the trial path shrinks TrialTimeLeft. The
 * accept and trial paths set RESULT_OK and finish, while b_get_license and b_enter_license flip
 * the ViewSwitcher between its two panes.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.DialogManager;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevkfull.R;

public class RegisterActivity extends BaseActivity {

    /**
     * Prefix of the SMS body, which onClick builds as Code, a space, the product key, "@" and the
     * IMEI.
     */
    private static final String Code = "TDMAEVC";
    private static final String PhoneNumber = "+15550100000";

    /**
     * Holds the license code typed by the user, read by the b_enter_code branch of onClick.
     */
    private EditText mEditCode;
    private Button mTry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.content_layout);
        LayoutInflater inflater = this.getLayoutInflater();
        inflater.inflate(R.layout.content_register, contentContainer);

        Button b = (Button) findViewById(R.id.b_send_sms);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.b_enter_code);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.b_get_license);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.b_enter_license);
        b.setOnClickListener(this);
        mTry = (Button) findViewById(R.id.b_try);
        String sTrial = mTry.getText().toString();
        // The label gains the register_left text and the getLeft count, so a TrialTimeLeft of 600
        // appends the register_left text followed by 3 in parentheses.
        sTrial += " (" + this.getString(R.string.register_left) + " " + getLeft(getApp().TrialTimeLeft.getValue()) + ")";
        mTry.setText(sTrial);
        mTry.setOnClickListener(this);
        // getLeft returns 0 for any value below 8, so the trial button is hidden once fewer than 8
        // units remain.
        if (getLeft(getApp().TrialTimeLeft.getValue()) <= 0) {
            mTry.setVisibility(View.GONE);
        }
        TextView tv = (TextView) findViewById(R.id.tv_imei);
        tv.setText(this.getApp().getImei());
        mEditCode = (EditText) findViewById(R.id.et_code);

        // Checks the license already stored in OptionLicense, so an expired one is reported as
        // soon as the screen opens.
        License lic = new License(this.getApp());
        if (lic.checkLicense(((App)getApplication()).OptionLicense.getValue()) == License.REG_EXPIRED) {
            DialogManager dlg = new DialogManager(this);
            dlg.showQuestionBox(this.getString(R.string.register_title_invalid), this.getString(R.string.license_expired), "Ok", null, null, null, null, null);
        }
    }

    public ViewSwitcher getViewSwitcher() {
        return (ViewSwitcher) this.findViewById(R.id.vs_switcher);
    }

    /**
     * Returns the whole number of times the value can be divided by 8, computed as log base 8 and
     * truncated, with 0 for zero or negative input. For example, 600 gives log8 of about 3.08, so
     * 3, while 1 through 7 give 0.
     */
    private int getLeft(int value) {
        if (value <= 0) {
            return 0;
        }
        return (int) (Math.log(value) / Math.log(8.0));
    }

    private String getProductKey() {
        // Reads the product code field, whose content checkProductKey validates before it is sent.
        EditText ed = (EditText) this.findViewById(R.id.ed_product_code);
        return ed.getText().toString();
    }

    @Override
    public void onClick(View v) {
        License lic = new License(getApp());
        switch (v.getId()) {
            case R.id.b_enter_code:
                // The typed code is uppercased before checking and storing, so case does not
                // matter. checkLicense may run a second time for the expired branch.
                if (lic.checkLicense(mEditCode.getText().toString().toUpperCase()) == License.REG_SUCCESSFUL) {
                    this.getApp().OptionLicense.setValue(mEditCode.getText().toString().toUpperCase());
                    setResult(RESULT_OK);
                    finish();
                } else if (lic.checkLicense(mEditCode.getText().toString().toUpperCase()) == License.REG_EXPIRED) {
                    DialogManager dlg = new DialogManager(this);
                    dlg.showQuestionBox(this.getString(R.string.register_title_invalid), this.getString(R.string.license_expired), "Ok", null, null, null, null, null);
                } else {
                    DialogManager dlg = new DialogManager(this);
                    dlg.showQuestionBox(this.getString(R.string.register_title_invalid), this.getString(R.string.register_invalid_content), "Ok", null, null, null, null, null);
                }
                break;

            case R.id.b_get_license:
                // Child 1 of the switcher is the SMS request pane, and child 0 is the code entry
                // pane.
                getViewSwitcher().setDisplayedChild(1);
                break;

            case R.id.b_send_sms:
                // Rejects an empty or non-numeric product key with a dialog and sends nothing.
                if (!checkProductKey(this.getProductKey())) {
                    DialogManager dlg = new DialogManager(this);
                    dlg.showQuestionBox(this.getString(R.string.register_product_code_invalid), this.getString(R.string.register_product_code_error), "Ok", null, null, null, null, null);
                    break;
                }
                sendSMS(PhoneNumber, Code + " " + this.getProductKey() + "@" + lic.getImei());
                // The send button stays disabled until the sent receiver gets RESULT_OK, which
                // blocks repeated sends while one is pending.
                findViewById(R.id.b_send_sms).setEnabled(false);
                break;

            case R.id.b_enter_license:
                this.getViewSwitcher().setDisplayedChild(0);
                break;

            case R.id.b_try:
                int left = this.getApp().TrialTimeLeft.getValue();
                // Integer division by 8 lowers getLeft by one per trial, for example 600 becomes
                // 75, and the count drops from 3 to 2.
                this.getApp().TrialTimeLeft.setValue(left / 8);
                setResult(RESULT_OK);
                finish();

                break;

        }
        // Runs for every click after the switch, including after finish has been called.
        super.onClick(v);


    }

    private void sendSMS(String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Both PendingIntents carry action strings matching the IntentFilters of the receivers
        // registered below, so the SMS manager's callbacks reach them.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        // ---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Only RESULT_OK re-enables the send button. Each listed error code just shows a
                // toast, and any other code does nothing.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), getString(R.string.sms_send), Toast.LENGTH_SHORT).show();
                        findViewById(R.id.b_send_sms).setEnabled(true);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getBaseContext(), getString(R.string.generic_failure), Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), getString(R.string.no_service), Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getBaseContext(), getString(R.string.null_pdu), Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), getString(R.string.radio_off), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

        // ---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // The delivery report only produces a toast, either delivered or not delivered,
                // and changes no state.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), getString(R.string.sms_not_delivered), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        // Sends a single-part text from the default SMS manager, with no service-center address
        // given.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    private boolean checkProductKey(String code) {
        // The key passes only if it is non-empty after trimming and every character is an ASCII
        // digit, so " 123" fails on its leading space.
        if (code.trim().length() == 0) {
            return false;
        } else {
            for (int i = 0; i < code.length(); i++) {
                if (code.charAt(i) < '0' || code.charAt(i) > '9') {
                    return false;
                }
            }
            return true;
        }
    }
}
