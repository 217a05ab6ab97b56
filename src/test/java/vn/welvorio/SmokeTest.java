package vn.welvorio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertEquals("LVTD Talk", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(vn.welvorio.lvtdtalkevc.App.class, RuntimeEnvironment.getApplication().getClass());
    }
}
