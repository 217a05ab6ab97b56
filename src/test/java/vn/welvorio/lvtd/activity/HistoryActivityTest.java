package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtdtalkevkfull.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	static final String D1 = "/sdcard/welvorio/data/kor-vie.db", D2 = "/sdcard/welvorio/data/vie-kor.db";

	static void history(String word, int id, String dict, String date) {
		new HistoryEngine(RuntimeEnvironment.getApplication()).add(new HistoryItem(word, id, dict, date));
	}

	static String rows(ListView list, int textId) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View v = list.getAdapter().getView(i, null, list);
			s.append(s.length() > 0 ? "," : "").append(((TextView) v.findViewById(textId)).getText());
		}
		return s.toString();
	}

	@Test
	public void historyFiltersByTextAndSortsByDateOrAlphabet() {
		history("bàn", 3, D1, "2024-01-02 10:00:00");
		history("Anh", 1, D1, "2024-03-05 09:00:00");
		history("cá", 7, D2, "2024-02-01 08:00:00");
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = a.findViewById(R.id.word_list);
		assertEquals("cá,Anh,bàn", rows(list, R.id.text1));
		shadowOf(a).clickMenuItem(1);
		assertEquals("Anh,bàn,cá", rows(list, R.id.text1));
		shadowOf(a).clickMenuItem(1);
		assertEquals("cá,Anh,bàn", rows(list, R.id.text1));
		((EditText) a.findViewById(R.id.search_phrase)).setText(" an ");
		assertEquals("Anh,bàn", rows(list, R.id.text1));
		((EditText) a.findViewById(R.id.search_phrase)).setText("2024-03");
		assertEquals("Anh", rows(list, R.id.text1));
		assertEquals("2024-03-05 09:00:00", rows(list, R.id.text2));
	}

	@Test
	public void historyKeepsAtMostMaxItemsDroppingTheOldest() {
		App app = (App) RuntimeEnvironment.getApplication();
		app.OptionMaxHistoryItem.setValue(2);
		history("a", 1, D1, "2024-01-01 00:00:01");
		history("b", 2, D1, "2024-01-01 00:00:02");
		history("c", 3, D1, "2024-01-01 00:00:03");
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals("c,b", rows((ListView) a.findViewById(R.id.word_list), R.id.text1));
	}

	@Test
	public void favouritesFilterByText() {
		FavoriteEgine f = new FavoriteEgine(RuntimeEnvironment.getApplication());
		f.put(new FavoriteItem("bàn", 3, D1, null));
		f.put(new FavoriteItem("cá", 7, D2, null));
		f.put(new FavoriteItem("cá", 7, D2, "note"));
		FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.word_list);
		assertEquals("bàn,cá", rows(list, R.id.text1));
		((EditText) a.findViewById(R.id.search_phrase)).setText("CA");
		assertEquals("cá", rows(list, R.id.text1));
	}
}
