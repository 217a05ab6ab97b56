/*
 * Drives the main menu by clicking its entries and reading the next started intent. One test
 * follows the talk entry into the talks list, checks its three names, then clicks the second row
 * and checks the lesson intent's extras. The others check the dictionary entry, the game entry
 * resolving to an installed launcher activity, and the about entry opening a store page.
 */
package vn.welvorio.lvtdtalkevc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vn.welvorio.lvtdtalkevc.activity.LessionActivity;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevc.activity.TalkActivity;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class LVTDTALKActivityTest {
	/**
	 * Each test gets a fresh menu activity, run through create, start and resume by setup(),
	 * because JUnit makes a new instance per test method.
	 */
	private final LVTDTALKActivity menu = Robolectric.buildActivity(LVTDTALKActivity.class).setup().get();

	/**
	 * Clicks the view and returns the intent it started, or null if nothing was started; each call
	 * takes that intent off the shadow's queue.
	 */
	private Intent click(int id) {
		menu.findViewById(id).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void talkOpensTheTalksListWhoseSecondTalkOpensItsLessons() {
		Intent list = click(R.id.menu_talk);
		assertEquals(TalkActivity.class.getName(), list.getComponent().getClassName());
		TalkActivity talks = Robolectric.buildActivity(TalkActivity.class, list).setup().get();
		ListView rows = (ListView) talks.findViewById(R.id.talk_listview);
		// Runs pending main-looper tasks so the list's rows exist before getChildAt reads them.
		ShadowLooper.idleMainLooper();
		String[] names = { "Everyday English", "Travel", "At work" };
		assertEquals(names.length, rows.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.item_talk_name)).getText().toString());
		}
		rows.getChildAt(1).performClick();
		Intent lessons = shadowOf(talks).getNextStartedActivity();
		assertEquals(LessionActivity.class.getName(), lessons.getComponent().getClassName());
		// Row index 1 is the second talk and carries id 2, so here a talk's id is its position
		// plus one.
		assertEquals(2, lessons.getIntExtra("id_talk", 0));
		assertEquals("Travel", lessons.getStringExtra("name_talk"));
	}

	@Test
	public void mtdOpensTheDictionary() {
		assertEquals(MtdActivity.class.getName(), click(R.id.menu_mtd).getComponent().getClassName());
	}

	@Test
	public void gameAndOtherAppOpenTheAppOrItsMarketPage() {
		// Registers a launcher activity for the game package so the package manager can resolve a
		// launch intent for it; the click is then expected to start this component directly.
		ComponentName game = new ComponentName("vn.com.welvorio.xepchu", "vn.com.welvorio.xepchu.Main");
		shadowOf(menu.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(menu.getPackageManager()).addIntentFilterForActivity(game, launcher);

		assertEquals(game, click(R.id.menu_game).getComponent());
		// No app is registered for this package, so the about entry is expected to send a view
		// intent with a store URI instead.
		Intent market = click(R.id.menu_about);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=vn.com.welvorio.reader.pack014"), market.getData());
	}
}
