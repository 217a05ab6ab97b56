/*
 * Reads a SQLite dictionary's metadata from the first row of its info table into a DictionaryInfo,
 * splitting the title column into one string per language. The database and cursor are closed
 * before obtains returns, so a DbFile holds only metadata and its path. openDb reopens the file on
 * each call and leaves closing to the caller.
 */
package vn.welvorio.lvtd.library;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import vn.welvorio.lvtd.App;

class DbFile extends DictionaryFile {
	static public DictionaryFile obtains(File file) {
		SQLiteDatabase db = null;
		DictionaryFile df = null;
		Cursor cursor = null;
		boolean succeed = true;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db != null) {
				// Only the first row is read; an empty info table yields null.
				cursor = db.rawQuery("SELECT * FROM info", null);
				if (cursor.moveToFirst()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String title_text = cursor.getString(cursor
							.getColumnIndex("title"));
					Dictionary<String, String> title = parseTitle(title_text);
					String alt = cursor.getString(cursor.getColumnIndex("alt"));
					String src = cursor.getString(cursor.getColumnIndex("src"));
					String dst = cursor.getString(cursor.getColumnIndex("dst"));
					int count = cursor
							.getInt(cursor.getColumnIndex("count"));
					DictionaryInfo info = new DictionaryInfo(id, title, alt,
							src, dst, count);
					df = new DbFile();
					df.mInfo = info;
					df.mFileName = file.getName();
					df.mPath = file.getPath();
				} else {
					succeed = false;
					wrongFormat(file);
				}
			} else {
				succeed = false;
			}
		} catch (SQLException exSql) {
			// succeed stays true here, but df was never assigned, so null is still returned.
			wrongFormat(file);
		} 
		finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
				
			if(db != null && db.isOpen()) {
				db.close();
			}
		}
		return succeed ? df : null;
	}

	private static String getTitle(String langcode, String src) {
		String s = null;
		String tagSt = "<" + langcode + ">";
		String tagEn = "</" + langcode + ">";
		if (src == null)
			src = "";
		// The first <code> and first </code> bound the title: for code vi, "<en>A</en><vi>B</vi>"
		// gives "B", and a missing tag gives null.
		int i = src.indexOf(tagSt);
		if (i >= 0) {
			int j = src.indexOf(tagEn);
			if (j >= 0)
				s = src.substring(i + tagSt.length(), j);
		}
		return s;
	}

	private static Dictionary<String, String> parseTitle(String src) {
		Dictionary<String, String> dict = new Hashtable<String, String>();
		for (String lang : App.getLanguageAvailables()) {
			String title = getTitle(lang, src);
			// Languages without a tag are left out, since Hashtable rejects null values.
			if (title != null)
				dict.put(lang, title);
		}
		return dict;
	}

	private static void wrongFormat(File file) {
	}

	/**
	 * Private, so instances come only from obtains.
	 */
	private DbFile() {
	}

	@Override
	public SQLiteDatabase openDb() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return db;
	}

}
