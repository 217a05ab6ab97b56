/*
 * Tests the path from the splash screen to registration and the registration screen itself. The
 * tests cover the data scan and trial entry, the trial count, code validation, sending the product
 * key by SMS, and the splash screen's crash handler. setUp saves the default uncaught-exception
 * handler and tearDown restores it, because one test replaces that JVM-wide handler and the splash
 * screen installs its own on top of it.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import vn.welvorio.Host;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.StringPrefs;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Thread.UncaughtExceptionHandler before;
    private App app;

    @Before
    public void setUp() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    private RegisterActivity register() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void splashWithoutKeyScansDataAndLandsOnRegistrationWhoseTrialOpensTheDictionary() throws Exception {
        // An empty kv.db file is enough for the splash screen to find this folder; it stores the
        // folder's absolute path in the sdcard_data_source preference.
        File data = new File(Environment.getExternalStorageDirectory(), "foo/welvorio/data");
        data.mkdirs();
        Files.write(new File(data, "kv.db").toPath(), new byte[0]);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(data.getAbsolutePath(), new StringPrefs(app, "sdcard_data_source", "").getValue());
        // Advances the main looper by the splash delay so that the posted move to registration
        // runs.
        ShadowLooper.idleMainLooper(SplashScreenActivity.SPLASH_SCREEN_DELAYED, TimeUnit.MILLISECONDS);
        Intent toRegister = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        // The splash screen stays open, waiting for the registration result.
        assertFalse(splash.isFinishing());

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        Button b = (Button) reg.findViewById(R.id.b_try);
        // A fresh install shows 10 trials left on the trial button.
        assertTrue(b.getText().toString().endsWith("(" + reg.getString(R.string.register_left) + " 10)"));
        b.performClick();
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Handing the OK result back to the splash screen makes it open MtdActivity and finish.
        shadowOf(splash).receiveResult(toRegister, Activity.RESULT_OK, null);
        assertEquals(MtdActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // count goes down: 8^10 -> 8^9
        b = (Button) register().findViewById(R.id.b_try);
        // A newly built registration screen reads the stored count again and shows one fewer.
        assertTrue(b.getText().toString().endsWith(" 9)"));
    }

    @Test
    public void trialButtonIsGoneWhenNoneIsLeft() {
        // A TrialTimeLeft value of 1 is expected to hide the trial button completely.
        app.TrialTimeLeft.setValue(1);
        assertEquals(View.GONE, register().findViewById(R.id.b_try).getVisibility());
    }

    @Test
    public void emptyWrongAndOtherDeviceCodesGiveTheInvalidBox() {
        RegisterActivity reg = register();
        // Each code, blank, malformed or meant for another device, must bring up the invalid-code
        // box. The code is passed as the assertion message so a failure names it, and each box is
        // dismissed so the next one is the latest.
        for (String code : new String[] {"", " -- ", "ABC", "1-2-3", "0123ABCD", "0123abcd-30", "0123ABCD-X"}) {
            ((EditText) reg.findViewById(R.id.et_code)).setText(code);
            reg.findViewById(R.id.b_enter_code).performClick();
            AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(code, reg.getString(R.string.register_invalid_content), shadowOf(box).getMessage());
            box.dismiss();
        }
        assertFalse(reg.isFinishing());
        // No rejected code may be stored as the license.
        assertEquals("", app.OptionLicense.getValue());
    }

    @Test
    public void productKeyMustBeNumericAndIsSentBySms() {
        RegisterActivity reg = register();
        reg.findViewById(R.id.b_get_license).performClick();
        // Tapping get-license switches the ViewSwitcher to its second child, where the product key
        // is typed.
        assertEquals(1, ((ViewSwitcher) reg.findViewById(R.id.vs_switcher)).getDisplayedChild());
        EditText key = (EditText) reg.findViewById(R.id.ed_product_code);
        key.setText("12a4");
        reg.findViewById(R.id.b_send_sms).performClick();
        // A key containing a letter brings up the invalid-product-code box.
        assertEquals(reg.getString(R.string.register_product_code_invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        key.setText("1234");
        reg.findViewById(R.id.b_send_sms).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS text is the fixed prefix, the key, an '@' and the device id.
        assertEquals("TDMAEVC 1234@" + Host.DEVICE_ID, sms.getText());
        // Once the SMS is sent, the send button is disabled on this screen.
        assertFalse(reg.findViewById(R.id.b_send_sms).isEnabled());
    }

    @Test
    public void crashIsLoggedUnderTheScreenAndHandedOn() {
        final Throwable[] handed = new Throwable[1];
        // Records whatever the splash screen's handler passes on to the handler that was set
        // before it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        // create() alone is enough for the splash screen to install a handler that wraps the one
        // set just above.
        Robolectric.buildActivity(SplashScreenActivity.class).create();
        RuntimeException boom = new RuntimeException("boom");
        // Calling the current default handler must log the message under the screen's tag and pass
        // the same throwable object on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handed[0]);
        assertTrue(ShadowLog.getLogsForTag("SplashScreenActivity").get(0).msg.contains("boom"));
    }
}
