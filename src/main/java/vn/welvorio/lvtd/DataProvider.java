/*
 * Keeps lookup history and favourite words in two SQLite tables and serves them through a content
 * provider. The static UriMatcher maps each URI to one table, and getTable turns that into a table
 * name or rejects it. query, insert, update and delete then run on the database that
 * DatabaseHelper opens. Each successful write notifies observers of the URI, and query cursors
 * watch the same URI, so open lists refresh after changes.
 */
package vn.welvorio.lvtd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;

/**
 * Content provider giữ lịch sử tra từ (history) và từ yêu thích (favorites)
 * cho HistoryEngine và FavoriteEgine.
 */
public class DataProvider extends ContentProvider {
	public static final String AUTHORITY = "vn.welvorio.provider.LVTDEVK";

	private static final String DATABASE_NAME = "lvtd.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_HISTORY = "history";
	private static final String TABLE_FAVORITES = "favorites";

	private static final int HISTORY = 1;
	private static final int FAVORITES = 2;

	/**
	 * Only the two bare paths match. A URI with an appended row id, such as the one insert
	 * returns, is NO_MATCH and throws in getTable.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, TABLE_HISTORY, HISTORY);
		sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITES, FAVORITES);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// lookup_date: "yyyy-MM-dd HH:mm:ss"
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
					+ HistoryItem._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ HistoryItem.WORD + " TEXT,"
					+ HistoryItem.WORD_ID + " INTEGER,"
					+ HistoryItem.RAW_WORD + " TEXT,"
					+ HistoryItem.DICTIONARY + " TEXT,"
					+ HistoryItem.DATE + " TEXT);");
			db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ("
					+ FavoriteItem._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ FavoriteItem.WORD + " TEXT,"
					+ FavoriteItem.WORD_ID + " INTEGER,"
					+ FavoriteItem.RAW_WORD + " TEXT,"
					+ FavoriteItem.NOTE + " TEXT,"
					+ FavoriteItem.DICTIONARY + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
			// Both tables are dropped before they are recreated, so stored history and favourites
			// are lost whenever DATABASE_VERSION rises.
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here. The database file is created or opened on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Bảng ứng với uri; uri lạ thì ném IllegalArgumentException.
	 */
	private String getTable(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case HISTORY:
			return TABLE_HISTORY;
		case FAVORITES:
			return TABLE_FAVORITES;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = getTable(uri);
		// Không truyền thứ tự sắp xếp thì dùng thứ tự mặc định của bảng
		if (TextUtils.isEmpty(sortOrder)) {
			// Any table other than history gets the favourites order; getTable has already limited
			// table to these two.
			sortOrder = table.equals(TABLE_HISTORY) ? HistoryItem.DEFAULT_SORT_ORDER
					: FavoriteItem.DEFAULT_SORT_ORDER;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(table, projection, selection, selectionArgs, null,
				null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTable(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so observers are not notified and the
		// caller gets null.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// For the history URI and new row id 5, this returns the history URI with /5 appended.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(getTable(uri), values, selection, selectionArgs);
		// Observers are notified even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(getTable(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// For the favorites URI this gives vnd.android.cursor.dir/vnd.welvorio.favorites.
		return "vnd.android.cursor.dir/vnd.welvorio." + getTable(uri);
	}
}
