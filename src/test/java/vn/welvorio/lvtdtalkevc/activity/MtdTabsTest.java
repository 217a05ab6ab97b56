/*
 * Checks the dictionary screen's tab host. It has three tabs with fixed tags, each hosting an
 * activity and labelled from a string resource in a custom indicator view, and the dictionary tab
 * is selected first. Creating the screen must also start the quick-lookup service.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.welvorio.Host;
import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.HistoryActivity;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.service.DictionaryService;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class MtdTabsTest {
	@Test
	public void showsTheLookupHistoryAndVocabularyTabsAndStartsTheQuickLookup() {
		// Turns the network off, since this test starts no server.
		Host.network(RuntimeEnvironment.getApplication(), false);
		MtdActivity activity = Robolectric.buildActivity(MtdActivity.class).setup().get();
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
		assertEquals("dictionary", tabs.getCurrentTabTag());
		String[] tags = { "dictionary", "history", "vocabulary" };
		Class<?>[] screens = { SearchActivity.class, HistoryActivity.class, FavoriteActivity.class };
		int[] labels = { R.string.mtd_dic, R.string.mtd_his, R.string.mtd_voc };
		// The three arrays are read at the same index, so tag, screen class and label must stay
		// aligned.
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			assertEquals(activity.getString(labels[i]),
					((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
		}
		// Only the next started service is read, so DictionaryService must be the first service
		// the screen starts.
		assertEquals(DictionaryService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
