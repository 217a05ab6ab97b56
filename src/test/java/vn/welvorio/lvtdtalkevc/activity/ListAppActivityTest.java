/*
 * Checks the other-apps screen. Each app entry opens a store page while its package is missing,
 * then launches the package's main activity once a launcher activity is registered. The dictionary
 * entries instead show a toast and start nothing. A second test turns on activity checking, so an
 * intent with no handler leads to the not-installed toast.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class ListAppActivityTest {

    @Test
    public void otherAppOpensWhenInstalledElseItsMarketPage_dictionariesToast() {
        ListAppActivity activity = Robolectric.buildActivity(ListAppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Pairs of view id and package name; the loop reads the id at index 0 and the package at
        // index 1.
        Object[][] apps = {
                {R.id.test, "vn.welvorio.lvtd.test"}, {R.id.grammar, "vn.welvorio.lvtd.grammar"},
                {R.id.reader, "vn.com.welvorio.reader.pack014"}, {R.id.chess, "vn.com.welvorio.CC"},
                {R.id.shootwords, "vn.com.welvorio.banchu"}, {R.id.wordspuzzle, "vn.com.welvorio.dochu"},
                {R.id.matchwords, "vn.com.welvorio.banla"}, {R.id.scrabble2, "vn.com.welvorio.xepchu"},
                {R.id.scabble1, "vn.com.welvorio.ghepchu"}, {R.id.flipwords, "vn.com.welvorio.latchu"}};
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        for (Object[] app : apps) {
            String pkg = (String) app[1];
            activity.findViewById((Integer) app[0]).performClick();
            Intent market = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            // The store URI is built from the package name, so an id paired with the wrong package
            // in the table fails here.
            assertEquals("market://details?id=" + pkg, market.getDataString());

            // The launcher activity is named after the package plus ".Main". Registering it with a
            // MAIN/LAUNCHER filter makes the second click of the same round resolve to it, so each
            // round checks both outcomes for one entry. Registrations stay in place for later
            // rounds.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, launcher);
            activity.findViewById((Integer) app[0]).performClick();
            assertEquals(main, shadow.getNextStartedActivity().getComponent());
        }

        for (int id : new int[] {R.id.dictionary_ev, R.id.dictionary_fv, R.id.dictionary_kv,
                R.id.dictionary_cv, R.id.dictionary_jv}) {
            // Clears earlier toasts so the latest one is known to come from this click.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals("Link download apk file from ExampleShop.", ShadowToast.getTextOfLatestToast());
            // Null means the click started no activity and only showed the toast.
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void withoutAnAppStoreAMissingAppIsToldNotInstalled() {
        ListAppActivity activity = Robolectric.buildActivity(ListAppActivity.class).setup().get();
        // With activity checking on, starting an intent that no registered activity handles throws
        // ActivityNotFoundException. No store can take the fallback, so the screen is expected to
        // show the not-installed toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.test).performClick();
        assertEquals("Chưa cài đặt", ShadowToast.getTextOfLatestToast());
    }
}
