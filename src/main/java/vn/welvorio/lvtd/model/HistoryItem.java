/*
 * Holds one history entry and names the columns and content URI of the history table, with _ID
 * coming from BaseColumns.
 */
package vn.welvorio.lvtd.model;

import android.net.Uri;
import android.provider.BaseColumns;

import vn.welvorio.lvtd.Util;

public class HistoryItem implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://vn.welvorio.provider.LVTDEVK/history");

	public static final String WORD = "word";
	public static final String WORD_ID = "word_id";
	public static final String DATE = "lookup_date";
	public static final String RAW_WORD = "raw_word";
	public static final String DICTIONARY = "dictionary";

	/**
	 * Lists lookups by lookup_date, latest first; entries with the same date put the higher _ID
	 * first.
	 */
	public static final String DEFAULT_SORT_ORDER = DATE + " DESC, " + _ID
			+ " DESC";

	private int mId;
	private String mWord;
	private int mWordId;
	private String mDictionary;
	private String mRawWord;
	private String mDate;

	/**
	 * The id stays 0 until setId; there is no empty constructor, so every instance starts with a
	 * word, dictionary and date.
	 */
	public HistoryItem(String word, int word_id, String dictionary,
			String lookup_date) {
		super();

		setWordId(word_id);
		setWord(word);
		setDictionary(dictionary);
		setDate(lookup_date);
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * Setting the word also recomputes the raw word, Util.rawString lowercased, giving the value
	 * for raw_word.
	 */
	public void setWord(String word) {
		this.mWord = word;
		this.mRawWord = Util.rawString(word).toLowerCase();
	}

	public void setWordId(int wordId) {
		this.mWordId = wordId;
	}

	public String getWord() {
		return mWord;
	}

	public String getRawWord() {
		return mRawWord;
	}

	public String getDictionary() {
		return mDictionary;
	}

	public void setDictionary(String dictionary) {
		mDictionary = dictionary;
	}

	public void setDate(String lookup_date) {
		this.mDate = lookup_date;
	}

	public String getDate() {
		return mDate;
	}

	public int getWordId() {
		return mWordId;
	}
	

}
