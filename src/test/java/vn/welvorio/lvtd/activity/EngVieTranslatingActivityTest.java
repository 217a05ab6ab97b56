/*
 * Exercises the English-to-Vietnamese translation screen with a server that is started before each
 * test and stopped after it. Each test builds the activity fresh and drives it through the
 * translate helper, which types text, taps translate and then runs the main looper until the
 * progress dialog closes. The tests then check the output field and the latest dialog. They cover
 * a translation followed by clearing, blank input, a server that is down, and the audio button
 * when no speech engine is set up.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vn.welvorio.StandInServer;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class EngVieTranslatingActivityTest {
	private StandInServer server;
	private EngVieTranslatingActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		activity = Robolectric.setupActivity(EngVieTranslatingActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Types the text, taps translate and waits for the answer. */
	private void translate(String text) throws InterruptedException {
		field(R.id.txt_original_text).setText(text);
		activity.findViewById(R.id.btn_translate).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls at most 1000 times with a 10 ms sleep, about ten seconds in all, and idles the
		// main looper each round so that posted callbacks can close the dialog; the assertFalse
		// below fails the test if the dialog never closes.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void translatesThenClears() throws Exception {
		// Pre-filling the output proves that the translate step overwrites it rather than leaving
		// old text in place.
		field(R.id.txt_translated_text).setText("cũ");
		translate("Hello, I love Vietnamese coffee!");
		assertEquals("xin chào, tôi yêu tiếng Việt cà phê!", field(R.id.txt_translated_text).getText().toString());

		activity.findViewById(R.id.btn_clear).performClick();
		assertEquals("", field(R.id.txt_original_text).getText().toString());
		assertEquals("", field(R.id.txt_translated_text).getText().toString());
	}

	@Test
	public void emptyInputGivesNothingAndNoError() throws Exception {
		field(R.id.txt_translated_text).setText("cũ");
		// Whitespace-only input must empty the output and raise no error box; because
		// ProgressDialog extends AlertDialog, the latest alert dialog being the progress dialog
		// shows that no error box came after it.
		translate("  ");
		assertEquals("", field(R.id.txt_translated_text).getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void stoppedTranslatorGivesErrorBox() throws Exception {
		server.down();
		translate("hello");
		ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.title_error), error.getTitle());
		assertEquals(activity.getString(R.string.msg_error), error.getMessage());
		assertEquals("", field(R.id.txt_translated_text).getText().toString());

		// After the error box is dismissed, blank input with the server still down must again end
		// on the progress dialog, so the earlier failure does not carry over into the next
		// attempt.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		translate("  ");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void audioIsHiddenWithoutTts() {
		// No text-to-speech engine is set up in this test, and the audio button is expected to be
		// GONE rather than merely INVISIBLE.
		assertEquals(View.GONE, activity.findViewById(R.id.ib_audio).getVisibility());
	}
}
