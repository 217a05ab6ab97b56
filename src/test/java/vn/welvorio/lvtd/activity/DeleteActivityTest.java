/*
 * Robolectric tests for the delete screen reached from the History and Favourites menus. open
 * clicks the menu item and builds DeleteActivity from the Intent it started. words joins column 2
 * of each row's cursor, skipping header rows. The tests check that the header row checks or clears
 * every item and follows their state, and that delete removes only checked rows from both store
 * and list. They also check the toasts for an empty history and for deleting with nothing checked.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.welvorio.lvtd.activity.HistoryActivityTest.history;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class DeleteActivityTest {
	/**
	 * Dictionary path stored with every row these tests add.
	 */
	static final String D1 = "/sdcard/welvorio/data/vie-vie.db";

	/** The delete screen as the History/Favourites menu's delete item starts it. */
	static DeleteActivity open(android.app.Activity from, int deleteMenuId) {
		// The delete item's id is 2 on History and 1 on Favourites, as the tests pass it.
		shadowOf(from).clickMenuItem(deleteMenuId);
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(DeleteActivity.class, i).setup().get();
	}

	static String words(ListView list) {
		StringBuilder s = new StringBuilder();
		// Starts after the header views, so the select-all row at position 0 never appears in the
		// result.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			s.append(s.length() > 0 ? "," : "").append(((android.database.Cursor) list.getItemAtPosition(i)).getString(2));
		return s.toString();
	}

	@Test
	public void deletesJustTheCheckedHistoryRowsOfTheFilteredList() {
		history("ban", 1, D1, "2024-01-01 00:00:01");
		history("bang", 2, D1, "2024-01-01 00:00:02");
		history("cá", 3, D1, "2024-01-01 00:00:03");
		history("bán", 4, D1, "2024-01-01 00:00:04");
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		((EditText) h.findViewById(R.id.search_phrase)).setText("ban");
		DeleteActivity d = open(h, 2);
		ListView list = d.findViewById(R.id.lv_delete);
		// The filter ban keeps bán, bang and ban but not cá; rows come newest first by their times
		// 04, 02, 01.
		assertEquals("bán,bang,ban", words(list));
		// Checks bán and ban; the header stays clear because bang is still unchecked.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		list.performItemClick(null, 3, list.getItemIdAtPosition(3));
		CheckedTextView header = (CheckedTextView) list.getChildAt(0).findViewById(R.id.text1);
		assertEquals(false, header.isChecked());
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertTrue(header.isChecked());
		// Unchecks bang again, so delete removes bán and ban, leaving bang plus the filtered-out
		// cá: two rows.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		d.findViewById(R.id.b_delete).performClick();
		// Runs posted work so the list is read after its refresh.
		ShadowLooper.idleMainLooper();
		assertEquals("bang", words(list));
		assertEquals(2, new HistoryEngine(d).count());
	}

	@Test
	public void headerChecksAllFavouritesAndDeleteRemovesThem() {
		FavoriteEgine f = new FavoriteEgine(RuntimeEnvironment.getApplication());
		f.put(new FavoriteItem("bàn", 3, D1, null));
		f.put(new FavoriteItem("cá", 7, D1, null));
		FavoriteActivity fa = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		DeleteActivity d = open(fa, 1);
		ListView list = d.findViewById(R.id.lv_delete);
		// Clicking the header view itself checks both favourites, positions 1 and 2.
		list.getChildAt(0).performClick();
		CheckedTextView header = (CheckedTextView) list.getChildAt(0).findViewById(R.id.text1);
		assertTrue(header.isChecked() && list.isItemChecked(1) && list.isItemChecked(2));
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertEquals(false, header.isChecked());
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertTrue(header.isChecked());
		d.findViewById(R.id.b_delete).performClick();
		// The store is already empty right after the click; only the list redraw waits for the
		// looper.
		assertEquals(0, f.count());
		ShadowLooper.idleMainLooper();
		assertEquals("", words(list));
		// With the list empty and nothing checked, delete only shows please_select_item.
		d.findViewById(R.id.b_delete).performClick();
		assertEquals(d.getString(R.string.please_select_item), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteWithNothingCheckedOnlySaysSo() {
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// With no history rows, the delete item shows no_item and starts no activity.
		shadowOf(h).clickMenuItem(2);
		assertEquals(h.getString(R.string.no_item), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(h).getNextStartedActivity());
		history("ban", 1, D1, "2024-01-01 00:00:01");
		// A new HistoryActivity is built so its list holds the row just added.
		DeleteActivity d = open(Robolectric.buildActivity(HistoryActivity.class).setup().get(), 2);
		d.findViewById(R.id.b_delete).performClick();
		assertEquals(d.getString(R.string.please_select_item), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new HistoryEngine(d).count());
		// Cancel finishes the screen and leaves the one history row in place.
		d.findViewById(R.id.b_cancel).performClick();
		assertTrue(d.isFinishing());
	}
}
