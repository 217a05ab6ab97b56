/*
 * Checks the timed trial reminder against Robolectric's main-looper clock. The interval option is
 * set to 5 and a pause and resume applies it, so the reminder appears at five minutes and not at
 * four. Its positive button opens registration. After cancelShowDialog no reminder appears within
 * twenty minutes, yet another pause and resume schedules it again.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import vn.welvorio.lvtd.activity.RegisterActivity;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class ShowDialogActivityTest {

    /**
     * Advances the main looper's clock by the given minutes, running tasks due in that span, then
     * returns the latest alert dialog, or null if none was shown since the last reset.
     */
    private static AlertDialog after(int minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void trialReminderShowsAfterTheIntervalUntilCancelledAndAgainWhenBackInFront() {
        ActivityController<ShowDialogActivity> c = Robolectric.buildActivity(ShowDialogActivity.class).setup();
        ShowDialogActivity screen = c.get();
        screen.getApp().OptionWailDialog.setValue(5);
        // Pausing and resuming re-arms the reminder so the new interval of 5 takes effect.
        c.pause().resume();
        // Nothing shows at four minutes; one more minute reaches 5 and shows the reminder, so the
        // interval counts in minutes.
        assertNull(after(4));
        AlertDialog reminder = after(1);
        assertEquals(screen.getString(R.string.trial_dialog), shadowOf(reminder).getMessage());
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded dialog so a null from after(20) means no new reminder rather than
        // the old one.
        ShadowAlertDialog.reset();
        screen.cancelShowDialog();
        assertNull(after(20));
        c.pause().resume();
        assertEquals(screen.getString(R.string.trial_dialog), shadowOf(after(5)).getMessage());
    }
}
