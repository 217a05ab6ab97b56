/*
 * Holds one favourite word and names the columns and content URI of the favorites table, with _ID
 * coming from BaseColumns.
 */
package vn.welvorio.lvtd.model;

import android.net.Uri;
import android.provider.BaseColumns;

import vn.welvorio.lvtd.Util;

public class FavoriteItem implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://vn.welvorio.provider.LVTDEVK/favorites");

	public static final String WORD = "word";
	public static final String WORD_ID = "word_id";
	public static final String RAW_WORD = "raw_word";
	public static final String NOTE = "note";
	public static final String DICTIONARY = "dictionary";

	/**
	 * Orders by raw_word, then word; both ascend, since SQL defaults to ascending where no
	 * direction is given.
	 */
	public static final String DEFAULT_SORT_ORDER = RAW_WORD + ", " + WORD
			+ " ASC";

	private int mId;
	private String mWord;
	private int mWordId;
	private String mDictionary;
	private String mRawWord;
	private String mNote;

	/**
	 * The fourth argument is stored as the note; the id stays 0 until setId.
	 */
	public FavoriteItem(String word, int wordId, String dictionary,
			String modifiedTime) {
		super();

		setWordId(wordId);
		setWord(word);
		setDictionary(dictionary);
		setNote(modifiedTime);
	}

	public FavoriteItem() {
		super();
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * Keeps the raw word in step with the word: Util.rawString of it, lowercased, so ordering on
	 * raw_word ignores letter case.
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

	public void setNote(String modifiedTime) {
		this.mNote = modifiedTime;
	}

	public String getNote() {
		return mNote;
	}

	public int getWordId() {
		return mWordId;
	}

}
