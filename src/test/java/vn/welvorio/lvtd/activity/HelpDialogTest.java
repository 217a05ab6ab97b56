/*
 * Checks that the help dialog loads the help page that matches the default locale and that its
 * close button dismisses it. The help helper sets the locale, builds a fresh BaseActivity and
 * opens the dialog. It then reads the URL last loaded into the dialog's WebView, confirms that the
 * asset exists and is not empty, closes the dialog and returns the asset name for the test to
 * compare across three languages.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {
    /**
     * Captured when the test instance is built, so restoreLocale can put back the JVM-wide
     * default; without it the last language set would leak into later tests.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /** Shows the help dialog under the language and gives the page its WebView loaded. */
    private String help(String language) throws Exception {
        Locale.setDefault(new Locale(language));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.ShowHelpDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf((WebView) dialog.findViewById(R.id.help_webview)).getLastLoadedUrl();
        // Strips the asset URL prefix to get the name to open; a URL without that prefix would
        // yield a wrong name and make the open call fail.
        String asset = url.substring("file:///android_asset/".length());
        try (InputStream page = activity.getAssets().open(asset)) {
            // read returns -1 on an empty stream, so an asset that exists but has no content fails
            // here.
            assertTrue(page.read() >= 0);
        }
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        return asset;
    }

    @Test
    public void helpPageFollowsLanguage() throws Exception {
        assertEquals("help.htm", help("vi"));
        assertEquals("help_en.htm", help("en"));
        // A language with no page of its own falls back to the English page, while Vietnamese gets
        // the unsuffixed page.
        assertEquals("help_en.htm", help("ko"));
    }
}
