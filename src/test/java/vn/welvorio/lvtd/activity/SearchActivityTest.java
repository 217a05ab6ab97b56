/*
 * Tests the dictionary lookup screen over data installed by Data.install, with vie-vie.db made
 * current before each test. typeAndGetPosition types a phrase, idles the main looper and returns
 * the list's first visible position, which is where the search scrolled to. The tests cover
 * jumping to typed words, the dictionary spinner, the registration menu, and switching a
 * dictionary off in the library so that the change persists across a restart. They also cover the
 * text-to-speech data check that runs when SearchActivity is opened from MtdActivity's lookup tab.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import vn.welvorio.Data;
import vn.welvorio.Host;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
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
		// The search is posted, so the looper must run before the list has scrolled.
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
		// the start of a word has no exact row: its wider searches leave no cursor (window) open
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals(position, typeAndGetPosition(activity, "tiê"));
		assertEquals(open, ShadowCloseGuard.getErrors().size());

		// The position is passed as both position and id, and the details Intent must carry it as
		// lookup_id together with the current dictionary's path.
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
			// Matches by file name rather than full path; if several items match, the last one is
			// selected.
			if (((DictionaryFile) spinner.getItemAtPosition(i)).getFileName().equals("kor-vie.db")) {
				spinner.setSelection(i);
			}
		}
		ShadowLooper.idleMainLooper();
		// Selecting in the spinner changes the library's current dictionary, not only this screen.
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
		// All three installed dictionaries are listed at first.
		assertEquals(3, spinner.getCount());

		activity.findViewById(R.id.ib_library).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
		ListView rows = (ListView) library.findViewById(R.id.lv_library);
		// rows follow Library.listAnpla: H-V, V-H, V-V
		rows.getChildAt(1).performClick();
		// Leaving the library with the back key is what sets RESULT_OK here.
		library.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

		// Delivering the result makes the search screen rebuild its spinner without the dictionary
		// that was switched off.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(2, spinner.getCount());
		for (int i = 0; i < spinner.getCount(); i++) {
			assertNotEquals("vie-kor.db", ((DictionaryFile) spinner.getItemAtPosition(i)).getFileName());
		}
		assertFalse(app.getLibrary().isSelected(Data.path(app, "vie-kor.db")));

		// the app starts again (a new Library over the same files and preferences): the choice stays
		app.onCreate();
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(2, ((Spinner) activity.findViewById(R.id.select_dictionary_spinner)).getCount());
		assertFalse(app.getLibrary().isSelected(Data.path(app, "vie-kor.db")));
	}

	/** the lookup tab's Intent, as MtdActivity sets it */
	private Intent lookupTab() {
		Host.network(app, false);
		MtdActivity mtd = Robolectric.buildActivity(MtdActivity.class).setup().get();
		TabHost tabs = (TabHost) mtd.findViewById(R.id.tabhost);
		// The current tab's content Intent is the one MtdActivity uses to open SearchActivity as
		// its lookup tab.
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
	}

	/** opens the lookup tab and answers its TTS data check as the phone's engine does */
	private SearchActivity lookupWithTtsCheck(Intent tab, int result) {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, tab).setup().get();
		// Built from that Intent, SearchActivity starts an ACTION_CHECK_TTS_DATA request for a
		// result; the given code is then fed back as the engine's answer.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, result, null);
		return activity;
	}

	@Test
	public void aPassedTtsCheckLetsDetailsAndTranslationSpeak() {
		SearchActivity activity = lookupWithTtsCheck(lookupTab(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		ListView list = (ListView) activity.findViewById(R.id.word_list);
		int position = typeAndGetPosition(activity, "tiếng");
		list.performItemClick(list.getChildAt(0), position, position);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		View audio = details.findViewById(R.id.ib_audio);
		// After a passed check, details shows the audio button and tapping it speaks the word.
		assertEquals(View.VISIBLE, audio.getVisibility());
		audio.performClick();
		// app.getTts() is used by the details and the translation screens alike, so one shadow
		// sees what both of them speak.
		ShadowTextToSpeech tts = shadowOf(app.getTts());
		assertEquals("tiếng", tts.getLastSpokenText());

		activity.findViewById(R.id.ib_translating).performClick();
		EngVieTranslatingActivity translating = Robolectric.buildActivity(EngVieTranslatingActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		((EditText) translating.findViewById(R.id.txt_original_text)).setText("good morning");
		translating.findViewById(R.id.ib_audio).performClick();
		assertEquals("good morning", tts.getLastSpokenText());
	}

	@Test
	public void aFailedTtsCheckRemindsUntilItsCheckboxIsTicked() {
		Intent tab = lookupTab();
		lookupWithTtsCheck(tab, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(reminder.isShowing());
		assertEquals(app.getString(R.string.nosound_data_title), shadowOf(reminder).getTitle());
		// Ticking remind-later before dismissing means the next failed check shows no new box: the
		// latest dialog stays the same object, and no speech engine is created.
		reminder.findViewById(R.id.cb_remind_later).performClick();
		reminder.dismiss();

		lookupWithTtsCheck(tab, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(app.getTts());
	}
}
