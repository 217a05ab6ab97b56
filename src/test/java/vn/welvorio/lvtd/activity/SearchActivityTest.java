package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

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
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private App app;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		Data.install(app);
		Library library = app.getLibrary();
		library.setCurrentDictionary(library.getDictionaryFrom(Data.path(app, "vie-vie.db")));
	}

	private int typeAndGetPosition(SearchActivity activity, String text) {
		((EditText) activity.findViewById(R.id.search_phrase)).setText(text);
		ShadowLooper.idleMainLooper();
		return ((ListView) activity.findViewById(R.id.word_list)).getFirstVisiblePosition();
	}

	@Test
	public void typingMovesTheListToTheWordAndATapOpensIt() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.word_list);
		int position = typeAndGetPosition(activity, "tiếng");
		assertEquals("tiếng", list.getItemAtPosition(position));
		// the same word typed with a combining tone mark, and the start of a word, go to the same row
		assertEquals(position, typeAndGetPosition(activity, "tiê\u0301ng"));
		assertEquals(position, typeAndGetPosition(activity, "tiê"));

		list.performItemClick(list.getChildAt(0), position, position);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(position, details.getIntExtra("lookup_id", -1));
		assertEquals(Data.path(app, "vie-vie.db"), details.getStringExtra("lookup_dictionary"));
	}

	@Test
	public void theSpinnerChoosesTheDictionaryThatIsListed() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.select_dictionary_spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((DictionaryFile) spinner.getItemAtPosition(i)).getFileName().equals("kor-vie.db")) {
				spinner.setSelection(i);
			}
		}
		ShadowLooper.idleMainLooper();
		assertEquals(Data.path(app, "kor-vie.db"), app.getLibrary().getCurrentDictionary().getPath());
		ListView list = (ListView) activity.findViewById(R.id.word_list);
		// a Korean word not in the dictionary goes to the nearest one after it
		assertEquals("사랑하다", list.getItemAtPosition(typeAndGetPosition(activity, "사랑하")));
	}

	@Test
	public void theMenuOffersRegistrationDuringTheTrial() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		activity.findViewById(R.id.ib_menu).performClick();
		ArrayList<View> items = new ArrayList<View>();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewsWithText(items, activity.getString(R.string.register_title_dangky), View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDictionarySwitchedOffInTheLibraryLeavesTheSpinner() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.select_dictionary_spinner);
		assertEquals(3, spinner.getCount());

		activity.findViewById(R.id.ib_library).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
		ListView rows = (ListView) library.findViewById(R.id.lv_library);
		// rows follow Library.listAnpla: H-V, V-H, V-V
		rows.getChildAt(1).performClick();
		library.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(2, spinner.getCount());
		for (int i = 0; i < spinner.getCount(); i++) {
			assertNotEquals("vie-kor.db", ((DictionaryFile) spinner.getItemAtPosition(i)).getFileName());
		}
		assertFalse(app.getLibrary().isSelected(Data.path(app, "vie-kor.db")));
	}
}
