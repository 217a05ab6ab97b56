package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.Data;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.model.DetailsData;
import vn.welvorio.lvtd.model.DetailsParser;
import vn.welvorio.lvtd.model.WordField.FieldType;
import vn.welvorio.lvtd.ui.DetailsHelper;
import vn.welvorio.lvtd.ui.DetailsView;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsActivityTest {
	private App app;
	private String path;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		Data.install(app);
		path = Data.path(app, "vie-vie.db");
	}

	private DetailsActivity open(String word) {
		app.getEngine().openDictionary(app.getLibrary().getDictionaryFrom(path));
		Intent intent = new Intent(app, DetailsActivity.class)
				.putExtra("lookup_id", app.getEngine().getIdOfWord(word)).putExtra("lookup_dictionary", path);
		return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
	}

	private static String shown(DetailsActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_history)).getText().toString();
	}

	private static void search(DetailsActivity activity, String word) {
		((EditText) activity.findViewById(R.id.search_phrase)).setText(word);
		activity.findViewById(R.id.ib_search).performClick();
	}

	/** Taps the details view on the first character of text. */
	private static void tap(DetailsActivity activity, String text) {
		DetailsView view = (DetailsView) activity.findViewById(R.id.dv_details);
		DetailsData data = view.getData();
		DetailsHelper helper = data.getHelper();
		for (int i = 0; i < data.getLineCount(); i++) {
			String line = data.getLineString(i);
			int pos = line.indexOf(text);
			if (pos >= 0) {
				FieldType type = data.getLineType(i);
				float x = view.getPaddingLeft() + helper.getIndentFor(type)
						+ (data.isFirstLineOfPara(i) ? helper.getBulletWidthFor(type) : 0)
						+ helper.getStringWidth(line.substring(0, pos)) + helper.getStringWidth(text.substring(0, 1)) / 2;
				float y = view.getPaddingTop() + (i + 0.5f) * view.getLineHeight();
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		fail(text + " not shown");
	}

	@Test
	public void showsTheEntryAndStepsThroughTheHistory() {
		DetailsActivity activity = open("mẹ");
		assertEquals("mẹ", shown(activity));
		assertEquals("Vietnamese - Vietnamese", ((TextView) activity.findViewById(R.id.tv_dictionary)).getText().toString());
		DetailsData data = ((DetailsView) activity.findViewById(R.id.dv_details)).getData();
		assertTrue(data.getLineCount() > 3);
		assertEquals(FieldType.Phonetic, data.getLineType(1));

		search(activity, "Nước");
		assertEquals("nước", shown(activity));
		activity.findViewById(R.id.imv_pre).performClick();
		assertEquals("mẹ", shown(activity));
		activity.findViewById(R.id.imv_pre).performClick();
		assertEquals("mẹ", shown(activity));
		activity.findViewById(R.id.imv_next).performClick();
		assertEquals("nước", shown(activity));
	}

	@Test
	public void aTappedCrossReferenceOrPhraseIsLookedUp() {
		DetailsActivity activity = open("mẹ");
		tap(activity, "bố");
		assertEquals("bố", shown(activity));
		// "Người đi học ở trường học.": the longest run of words the dictionary holds
		activity = open("học sinh");
		tap(activity, "trường");
		assertEquals("trường học", shown(activity));
	}

	/** Shows the parsed entry text in the details view of an open entry, as showWord does. */
	private DetailsData show(String entry) throws Exception {
		DetailsView view = (DetailsView) open("mẹ").findViewById(R.id.dv_details);
		DetailsParser.instance().parse(entry);
		view.setItem(DetailsParser.instance().getWordEntry());
		return view.getData();
	}

	@Test
	public void textWithCarriageReturnsIsShownWhole() throws Exception {
		DetailsData data = show("dngười sinh ra mình\r\nngười mẹ\u0001dcâu sau");
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < data.getLineCount(); i++) {
			lines.add(data.getLineString(i));
		}
		assertEquals("[người sinh ra mình, người mẹ, câu sau]", lines.toString());
	}

	@Test
	public void aCrossReferenceOverSeveralLinesIsSelectedWhole() throws Exception {
		String ref = "người phụ nữ đã sinh ra và nuôi dạy mình từ thuở còn thơ cho đến khi trưởng thành";
		DetailsData data = show("dxem \u0002" + ref + "\u0002");
		assertFalse(data.isValidSelection());
		assertTrue(data.getLineCount() > 1);
		// the highlighted piece that starts the first line
		int piece = data.getPieceCountAtLine(0) - 1;
		assertTrue(data.isPieceHighlight(0, piece));
		data.setAutoSelecting(true);
		data.startSelection(0, piece, 1);
		data.endSelection(0, piece, 1);
		assertTrue(data.isValidSelection());
		assertEquals(ref, data.getSelectionText());
	}

	@Test
	public void aWordTheDictionaryLacksIsNotFound() {
		DetailsActivity activity = open("cá");
		search(activity, "xe đạp");
		assertEquals(app.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		assertEquals("cá", shown(activity));
	}

	@Test
	public void theMenuOpensTheHistoryWhoseWordItShows() {
		DetailsActivity activity = open("mẹ");
		activity.findViewById(R.id.ib_menu).performClick();
		ArrayList<View> items = new ArrayList<View>();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewsWithText(items, activity.getString(R.string.menu_lichsutratu), View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		Intent history = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		shadowOf(activity).receiveResult(history, Activity.RESULT_OK, new Intent()
				.putExtra("lookup_id", app.getEngine().getIdOfWord("sữa")).putExtra("lookup_dictionary", path));
		assertEquals("sữa", shown(activity));
	}

	@Test
	public void theStarKeepsTheWordAsFavourite() {
		DetailsActivity activity = open("ca");
		int id = app.getEngine().getIdOfWord("ca");
		FavoriteEgine favorites = new FavoriteEgine(app);
		activity.findViewById(R.id.ib_vocabulary).performClick();
		assertTrue(favorites.isFavorite(path, id));
		assertEquals(R.drawable.star_on, shadowOf(((ImageButton) activity.findViewById(R.id.ib_vocabulary)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.ib_vocabulary).performClick();
		assertFalse(favorites.isFavorite(path, id));
	}
}
