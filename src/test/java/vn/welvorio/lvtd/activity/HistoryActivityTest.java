/*
 * Tests the history and favourites screens over dictionaries installed by Data.install. K and V
 * hold the kor-vie.db and vie-vie.db paths and are reset in every setUp. The static helpers drive
 * the screens: history adds an entry through HistoryEngine, rows renders each adapter row and
 * joins one TextView's text with commas, choose picks a dictionary in the spinner, type sets the
 * filter text, and menu taps an item in the popup opened by the menu button. The tests check
 * recording, reopening, filtering, sorting, the history size limit and the registration entry.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vn.welvorio.Data;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	/**
	 * Static so the static helpers can reach it.
	 */
	static App app;
	static String K, V;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		Data.install(app);
		K = Data.path(app, "kor-vie.db");
		V = Data.path(app, "vie-vie.db");
	}

	static void history(String word, int id, String dict, String date) {
		new HistoryEngine(RuntimeEnvironment.getApplication()).add(new HistoryItem(word, id, dict, date));
	}

	static String rows(Activity a, int textId) {
		ListView list = a.findViewById(R.id.word_list);
		StringBuilder s = new StringBuilder();
		// getView is called with no recycled view for every position, so each row is inflated
		// afresh, including rows that would be off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// The comma goes only between items: an empty list gives "" and one row gives its text
			// alone.
			s.append(s.length() > 0 ? "," : "").append(((TextView) v.findViewById(textId)).getText());
		}
		return s.toString();
	}

	static void choose(Activity a, String path) {
		Spinner spinner = a.findViewById(R.id.select_dictionary_spinner);
		// Starts at 1 because position 0 holds the string for "all" (checked in the history test),
		// which would fail the DictionaryFile cast. With no match the selection stays unchanged,
		// and if several items match, the last one wins.
		for (int i = 1; i < spinner.getCount(); i++)
			if (((DictionaryFile) spinner.getItemAtPosition(i)).getPath().equals(path))
				spinner.setSelection(i);
		// Spinner selection callbacks are posted, so the looper must run before the list reflects
		// the new dictionary.
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.search_phrase)).setText(text);
	}

	static void menu(Activity a, int item) {
		a.findViewById(R.id.ib_menu).performClick();
		ArrayList<View> found = new ArrayList<View>();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewsWithText(found, a.getString(item), View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches the label; if no view matches, get(0) throws
		// and fails the test.
		found.get(0).performClick();
	}

	@Test
	public void anOpenedWordShowsInHistoryAndStarredInFavouritesAndOpensAgain() {
		// Opening the word in DetailsActivity and tapping its vocabulary button is expected to
		// record it in history and also star it, since both screens below list it.
		app.getEngine().openDictionary(app.getLibrary().getDictionaryFrom(V));
		int id = app.getEngine().getIdOfWord("cá");
		Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class)
				.putExtra("lookup_id", id).putExtra("lookup_dictionary", V)).setup().get()
				.findViewById(R.id.ib_vocabulary).performClick();
		for (Activity a : new Activity[] { Robolectric.buildActivity(HistoryActivity.class).setup().get(),
				Robolectric.buildActivity(FavoriteActivity.class).setup().get() }) {
			assertEquals("cá", rows(a, R.id.text1));
			((ListView) a.findViewById(R.id.word_list)).performItemClick(null, 0, 0);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(DetailsActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(id, i.getIntExtra("lookup_id", -1));
			assertEquals(V, i.getStringExtra("lookup_dictionary"));
			// Only rows opened from the favourites screen carry is_vocabulary as true.
			assertEquals(a instanceof FavoriteActivity, i.getBooleanExtra("is_vocabulary", false));
		}
	}

	@Test
	public void historyFiltersByDictionaryAndTextAndSortsByDateOrAlphabet() {
		history("bàn", 3, V, "2024-01-02 10:00:00");
		history("가다", 0, K, "2024-01-03 10:00:00");
		history("Anh", 1, V, "2024-03-05 09:00:00");
		history("cá", 7, V, "2024-02-01 08:00:00");
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		Spinner spinner = a.findViewById(R.id.select_dictionary_spinner);
		assertEquals(app.getString(R.string.all), spinner.getItemAtPosition(0));
		// Rows come most recently added first, which here differs from the order of the date
		// strings.
		assertEquals("cá,Anh,가다,bàn", rows(a, R.id.text1));
		choose(a, V);
		assertEquals("Vietnamese - Vietnamese", ((TextView) spinner.getSelectedView()).getText().toString());
		assertEquals("cá,Anh,bàn", rows(a, R.id.text1));
		menu(a, R.string.history_sort_by_alphabet);
		// Sorting by alphabet on the text, then back by time, restores the order the entries were
		// added.
		assertEquals("Anh,bàn,cá", rows(a, R.id.text1));
		menu(a, R.string.history_sort_by_time);
		assertEquals("cá,Anh,bàn", rows(a, R.id.text1));
		// The filter is trimmed and ignores case and accents: " an " matches both "Anh" and "bàn".
		type(a, " an ");
		assertEquals("Anh,bàn", rows(a, R.id.text1));
		// The filter text also matches the date column, so a date prefix keeps only the entry
		// stamped then; text2 shows that date.
		type(a, "2024-03");
		assertEquals("Anh", rows(a, R.id.text1));
		assertEquals("2024-03-05 09:00:00", rows(a, R.id.text2));
		// Back on "all", the date filter spans both dictionaries and the order by time still
		// holds.
		spinner.setSelection(0);
		ShadowLooper.idleMainLooper();
		type(a, "2024-01");
		assertEquals("가다,bàn", rows(a, R.id.text1));
	}

	@Test
	public void favouritesFilterByDictionaryAndText() {
		FavoriteEgine f = new FavoriteEgine(app);
		f.put(new FavoriteItem("bàn", 3, V, null));
		f.put(new FavoriteItem("cá", 7, V, null));
		f.put(new FavoriteItem("cá", 7, K, null));
		// The same word in K makes a separate row, but putting the same word and dictionary again
		// with a note adds none: three rows are expected in total.
		f.put(new FavoriteItem("cá", 7, V, "note"));
		FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		assertEquals("bàn,cá,cá", rows(a, R.id.text1));
		choose(a, V);
		assertEquals("bàn,cá", rows(a, R.id.text1));
		// Upper-case text without accents still finds "cá".
		type(a, "CA");
		assertEquals("cá", rows(a, R.id.text1));
	}

	@Test
	public void historyKeepsAtMostMaxItemsDroppingTheOldest() {
		// With a limit of 2, adding a third entry drops "a", the oldest, and the two left are
		// listed newest first.
		app.OptionMaxHistoryItem.setValue(2);
		history("a", 1, V, "2024-01-01 00:00:01");
		history("b", 2, V, "2024-01-01 00:00:02");
		history("c", 3, V, "2024-01-01 00:00:03");
		assertEquals("c,b", rows(Robolectric.buildActivity(HistoryActivity.class).setup().get(), R.id.text1));
	}

	@Test
	public void theMenuOffersRegistrationDuringTheTrial() {
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		menu(a, R.string.register_title_dangky);
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Choosing registration starts RegisterActivity and finishes the history screen.
		assertTrue(a.isFinishing());
	}
}
