/*
 * Drives the talk screens: the lesson list for talk 1, a lesson's sentences and the word-choice
 * popup. Lists are read after idling the main looper. A lesson is reached by clicking its row and
 * starting the recorded intent. A choice is picked by touching an underlined word, which opens a
 * popup window, and the popup is found by searching the window manager's views for a TextView with
 * the choice text. Further tests check that a long title keeps its choices after speech starts,
 * and that pronounce speaks a sentence once the voice-data check passes.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import vn.welvorio.lvtdtalkevc.model.TouchableSpan;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class TalkScreensTest {

	/**
	 * Builds the activity with the given intent and runs it through setup, which creates, starts
	 * and resumes it and makes it visible.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Idles the main looper before reading the child so the list's rows exist; the result is null
	 * if position is past the rows present.
	 */
	private static View row(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		ShadowLooper.idleMainLooper();
		return lv.getChildAt(position);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the lesson screen of talk 1, as the talks list opens it */
	private static LessionActivity lessons() {
		// Sends the same extras the talks list sends; id 1 is the first talk.
		return start(LessionActivity.class, new Intent().putExtra("id_talk", 1).putExtra("name_talk", "Everyday English"));
	}

	/**
	 * Clicks the lesson row at position and starts the detail screen with the intent that click
	 * recorded.
	 */
	private static DetailActivity lesson(int position) {
		LessionActivity lessons = lessons();
		row(lessons, R.id.lession_listview, position).performClick();
		return start(DetailActivity.class, shadowOf(lessons).getNextStartedActivity());
	}

	@Test
	public void lessonsShowDecryptedTitlesAndOpenALesson() {
		LessionActivity lessons = lessons();
		assertEquals("Everyday English", ((TextView) lessons.findViewById(R.id.lession_title)).getText().toString());
		View greetings = row(lessons, R.id.lession_listview, 0);
		assertEquals("Greetings", text(greetings, R.id.item_lession_name));
		assertEquals("Chào hỏi", text(greetings, R.id.item_lession_name_b));
		// a title with alternatives shows its first one
		assertEquals("Hello friends ", text(row(lessons, R.id.lession_listview, 1), R.id.item_lession_name));
		greetings.performClick();
		Intent next = shadowOf(lessons).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// Position 0 maps to lesson id 1.
		assertEquals(1, next.getIntExtra("id_lession", 0));
		assertEquals("Greetings", next.getStringExtra("name_lession_a"));
		assertEquals("Chào hỏi", next.getStringExtra("name_lession_b"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a touch finds the word under it
	public void lessonShowsItsSentencesAndAChoiceRewritesBothLanguages() {
		DetailActivity detail = lesson(0);
		// Lesson 1 holds 3 sentences.
		assertEquals(3, ((ListView) detail.findViewById(R.id.detail_listview)).getCount());
		View item = row(detail, R.id.detail_listview, 1);
		TextView a = (TextView) item.findViewById(R.id.item_detail_a);
		assertEquals("How are you? I am fine today. ", a.getText().toString());
		assertEquals("Bạn có khỏe không? Hôm nay tôi khỏe. ", text(item, R.id.item_detail_b));

		// tap the underlined "fine": the popup offers the alternatives
		int off = a.getText().toString().indexOf("fine") + 1;
		Layout layout = a.getLayout();
		int line = layout.getLineForOffset(off);
		float x = layout.getPrimaryHorizontal(off) + a.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + a.getTotalPaddingTop();
		long t = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms later at the same point make a tap on the span.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		popupItem("very well").performClick();

		// The choice in the English text also rewrites the matching alternative in the Vietnamese
		// text, so both lines change together.
		assertEquals("How are you? I am very well today. ", a.getText().toString());
		assertEquals("Bạn có khỏe không? Hôm nay tôi rất khỏe. ", text(item, R.id.item_detail_b));
		// After a choice the popup window is removed, so no view with that text remains.
		assertNull("the popup closes", popupItem("very well"));
	}

	@Test
	public void aTitleOfElevenSentencesKeepsEachAndItsChoicesAlsoAfterTtsStarts() {
		// The title holds eleven sentences, two of them with alternatives in angle brackets split
		// by "|", and the first alternative of each is shown.
		DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("id_lession", 1).putExtra("id_talk", 1)
				.putExtra("name_lession_a", "One. Two. Three. Four. Five. Six. Seven. Eight. Nine. I am <fine|very well>. <Goodbye|See you>!")
				.putExtra("name_lession_b", "Một. Hai. Ba. Bốn. Năm. Sáu. Bảy. Tám. Chín. Tôi <khỏe|rất khỏe>. <Tạm biệt|Hẹn gặp lại>!"));
		TextView a = (TextView) detail.findViewById(R.id.detail_titlea);
		TextView b = (TextView) detail.findViewById(R.id.detail_titleb);
		assertEquals("One. Two. Three. Four. Five. Six. Seven. Eight. Nine. I am fine. Goodbye! ", a.getText().toString());
		assertEquals("Một. Hai. Ba. Bốn. Năm. Sáu. Bảy. Tám. Chín. Tôi khỏe. Tạm biệt! ", b.getText().toString());

		choose(a, "fine", "very well");
		assertEquals("One. Two. Three. Four. Five. Six. Seven. Eight. Nine. I am very well. Goodbye! ", a.getText().toString());
		assertEquals("Một. Hai. Ba. Bốn. Năm. Sáu. Bảy. Tám. Chín. Tôi rất khỏe. Tạm biệt! ", b.getText().toString());

		// the engine's start reloads the lesson: the title's choices are still there
		detail.onInit(TextToSpeech.SUCCESS);
		assertEquals("One. Two. Three. Four. Five. Six. Seven. Eight. Nine. I am fine. Goodbye! ", a.getText().toString());
		choose(a, "Goodbye", "See you");
		// Choosing in the English title changes only the second choice in the Vietnamese title,
		// while the first has gone back to its default.
		assertEquals("Một. Hai. Ba. Bốn. Năm. Sáu. Bảy. Tám. Chín. Tôi khỏe. Hẹn gặp lại! ", b.getText().toString());
	}

	/** touches the underlined word and picks a choice in the popup */
	private static void choose(TextView v, String word, String choice) {
		// Finds the TouchableSpan that starts where the word first occurs and calls its onTouch
		// with an up event directly, which needs no measured layout. If no span matches, no popup
		// opens, popupItem returns null and performClick throws.
		Spanned text = (Spanned) v.getText();
		for (TouchableSpan span : text.getSpans(0, text.length(), TouchableSpan.class))
			if (text.getSpanStart(span) == text.toString().indexOf(word))
				span.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		popupItem(choice).performClick();
	}

	@Test
	public void pronounceSpeaksTheSentenceWhenTheAppHasTts() {
		DetailActivity detail = lesson(0);
		// The detail screen asks for the voice-data check through startActivityForResult, and
		// answering with CHECK_VOICE_DATA_PASS lets it set up speech.
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(asked, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowLooper.idleMainLooper();

		// Clicking pronounce on the first row must speak its sentence; the shadow of the app's
		// TextToSpeech records the last text spoken.
		row(detail, R.id.detail_listview, 0).findViewById(R.id.item_detail_pronunc).performClick();
		ShadowTextToSpeech tts = Shadow.extract(detail.getApp().getTts());
		assertEquals("Good morning! ", tts.getLastSpokenText());
	}

	private static View popupItem(String title) {
		// Searches every root view the window manager holds, popup windows included, and returns
		// the first match, or null if there is none.
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			View found = find(root, title);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Depth-first: a TextView whose text matches exactly is returned at once; otherwise the
	 * children are searched in order.
	 */
	private static View find(View v, String title) {
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), title);
				if (found != null)
					return found;
			}
		return null;
	}
}
