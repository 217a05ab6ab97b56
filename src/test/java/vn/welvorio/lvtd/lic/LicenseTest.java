/*
 * Checks that a licence key stored before start-up is cleared once the dictionary screen has run
 * its licence check against the local StandInServer. It installs data, sets a key, starts the
 * server and builds the activity. It then polls the stored value, and stops the server whatever
 * the outcome.
 */
package vn.welvorio.lvtd.lic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.welvorio.Data;
import vn.welvorio.StandInServer;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void refusalOfTheLicenceServerClearsTheStoredKey() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Data.install(app);
        app.OptionLicense.setValue("0123ABCD");
        StandInServer server = StandInServer.start();
        try {
            Robolectric.buildActivity(MtdActivity.class).setup();
            // Polls up to 200 times at 50 ms, about ten seconds, because the value changes after
            // setup returns; the loop ends early once the value is empty.
            for (int i = 0; i < 200 && !app.OptionLicense.getValue().isEmpty(); i++) Thread.sleep(50);
            assertEquals("", app.OptionLicense.getValue());
        } finally {
            server.stop();
        }
    }
}
