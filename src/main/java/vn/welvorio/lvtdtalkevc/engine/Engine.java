package vn.welvorio.lvtdtalkevc.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Doc du lieu hoi thoai: talks, lessons, sentences
 */
public class Engine {
	/**
	 * Duong dan file du lieu, App gan khi khoi dong
	 */
	public static String DB_PATH;

	private SQLiteDatabase mDb;

	public void Open() {
		mDb = SQLiteDatabase.openDatabase(DB_PATH, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public void Close() {
		if (mDb != null && mDb.isOpen())
			mDb.close();
	}

	/**
	 * @param group nhom hoi thoai
	 * @return talk_id, name_a, name_b
	 */
	public Cursor GetTalk(int group) {
		return mDb.rawQuery("SELECT talk_id, name_a, name_b FROM talks WHERE talk_group = ? ORDER BY talk_id",
				new String[] { String.valueOf(group) });
	}

	/**
	 * @return title_id, title_a, title_b (da ma hoa)
	 */
	public Cursor GetAllLessionByTalk(int talkId) {
		return mDb.rawQuery("SELECT title_id, title_a, title_b FROM lessons WHERE talk_id = ? ORDER BY title_id",
				new String[] { String.valueOf(talkId) });
	}

	/**
	 * @return sentence_id, title_id, content_a, content_b (da ma hoa)
	 */
	public Cursor GetDetailByIdLession(int titleId) {
		return mDb.rawQuery("SELECT sentence_id, title_id, content_a, content_b FROM sentences WHERE title_id = ? ORDER BY sentence_id",
				new String[] { String.valueOf(titleId) });
	}
}
