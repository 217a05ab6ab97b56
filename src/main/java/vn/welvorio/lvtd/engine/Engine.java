/*
 * Wraps one SQLite dictionary database opened through a DictionaryFile. It answers lookups for a
 * headword by id, a parsed entry by id, and the id that matches or comes nearest to a typed word.
 * A word search first normalizes the input, then gets a starting id from the helper table so the
 * scan of the dictionary table begins near the word. It then compares the candidates with a
 * Collator at falling strengths. Dictionaries whose source is "vi" use different queries.
 * openDictionary must succeed first. The id lookups test isReady, while the word searches test
 * mWordCount.
 */
package vn.welvorio.lvtd.engine;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.text.Collator;

import vn.welvorio.lvtd.Util;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.BadDataException;
import vn.welvorio.lvtd.model.DetailsParser;
import vn.welvorio.lvtd.model.WordItem;

public class Engine {
	private SQLiteDatabase mDb;
	private DictionaryFile mFile;
	/**
	 * Taken from the dictionary info when the database opens; reset puts it back to zero, which
	 * makes the word searches return early.
	 */
	private int mWordCount;

	private static String DEBUG_TAG="[Engine]";
	private static final int HISTORY_VERSION = 1;
	private static final int FAVORITE_VERSION = 1;
    
    /**
     * Closes any open database and clears the file and the count; mDb still points at the closed
     * database, which isReady treats as not ready.
     */
    private void reset() {
        if (mDb != null && mDb.isOpen()) {
        	mDb.close();
        }
        mFile = null;
        mWordCount = 0;
    }

	/**
	 * prepare engine
	 */
	
	public synchronized boolean openDictionary(DictionaryFile dictionary) {
		// Always resets first, so no earlier database stays open. After a failed open, mFile is
		// set but mDb is null.
		reset();
		boolean open=false;
		if (dictionary != null) {
            mFile = dictionary;
            mDb = mFile.openDb();
            if (mDb != null) {
                mWordCount = mFile.getDictionaryInfo().Count;
                open=true;
            }
        }
		return open;
	}
	
	public DictionaryFile getDictionaryFile(){
		return this.mFile;
	}
	/**
	 * Returns "" when not ready, when no row has that id, or when the query throws
	 * SQLiteException.
	 */
	public String getEntryById(int wordId){
		String word="";
		if (!isReady()) {
			return word;
		}
		
			try {
                final String sqlGetWordById = "SELECT word FROM dictionary WHERE word_id="+wordId;
                Cursor c = mDb.rawQuery(sqlGetWordById, null);
                int colIdx = 0;
                if(c.moveToFirst()){
                	colIdx = c.getColumnIndex("word");
                	word = c.getString(colIdx);
                }
                c.close();
			} catch (SQLiteException e) {

				e.printStackTrace();
			}
		
		return word;
	}
    
    /**
     * Maps a word to the first word_id of its helper bucket. It returns -1 for blank input, an
     * empty dictionary, no matching row or an SQL error. For other input the rawString form in
     * lower case selects the first row whose upper_bound sorts at or after it in byte order. When
     * Util.ischinese accepts the first character, upper_bound must equal that character exactly.
     */
    private int getLowerBound(String word) {
        int lowerBound_id = -1;
        if (word == null || word.trim().equals(""))
            return lowerBound_id;

        // With zero words no query runs, and -1 is returned.
        if (mWordCount == 0) {
        } else {
            try {
                word = word.trim();
                String sqlGetLowerBound = "";
                String[] args;
                if (!Util.ischinese(word.charAt(0))) {
                    String raw_word = Util.rawString(word).toLowerCase();
                    sqlGetLowerBound = "SELECT lower_bound_id FROM helper WHERE upper_bound>=?"
                            + " COLLATE BINARY LIMIT(1)";
                    args = new String[] { raw_word };
                } else {
                    sqlGetLowerBound = "SELECT lower_bound_id FROM helper WHERE upper_bound=?"
                            + " COLLATE BINARY LIMIT(1)";
                    args = new String[] { String.valueOf(word.charAt(0)) };
                }

                Cursor c = mDb.rawQuery(sqlGetLowerBound, args);
                if (c.moveToFirst()) {
                    lowerBound_id = c.getInt(c
                            .getColumnIndex("lower_bound_id"));
                }
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return lowerBound_id;
    }
	/**
	 * Tries strengths from IDENTICAL down to SECONDARY, scanning the whole cursor again at each
	 * one, and returns the first word_id that compares equal; looser strengths ignore finer
	 * differences such as case. nearest[0] gets the first row's id, so a caller with no match can
	 * fall back to the first candidate. An empty cursor returns -1 and leaves nearest unchanged.
	 */
	private int findCorrectId(Cursor c, String word, int[] nearest){
		int correctId = -1;
		Collator usCollator = Collator.getInstance();

		int colIdx = c.getColumnIndex("word");
		for(int i = Collator.IDENTICAL; i >= Collator.SECONDARY; --i){
			usCollator.setStrength(i);
			if(!c.moveToFirst()){
				correctId=-1;
				break;
			}
			//get the first correct word from the correct strenth
			int id = c.getInt(c.getColumnIndex("word_id"));
			
			nearest[0] = id;
			while(true){
				String cur = c.getString(colIdx);
				int comparedResult = usCollator.compare(word, cur);
				if(comparedResult == 0){
					correctId = id = c.getInt(c.getColumnIndex("word_id"));
					nearest[0] = id;
					return correctId;
				}
				if(!c.moveToNext())
					break;
			}
		}
		
		return correctId;
	}
	/**
	 * Null throws InvalidParameterException. Blank input or an empty dictionary returns 0, a
	 * missing helper bucket returns mWordCount, and otherwise the result is an exact match or the
	 * nearest candidate's id.
	 */
	public int getNearestId(String word){
		if(word == null)
			throw new InvalidParameterException();
		if(word.trim().equals(""))
			return 0;
        if (mWordCount == 0){
            return 0;
        }
        try {
            // The search form is trimmed and passed through Util.convertTone2bytesTo1byte;
            // raw_word is its rawString form in lower case, the form compared with the raw_word
            // column.
            word = new String(word.getBytes("UTF-8"));
			word = Util
					.convertTone2bytesTo1byte(word
							.trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String raw_word = Util.rawString(word).toLowerCase().trim();
        int lowerbound = getLowerBound(word);
        if(lowerbound == -1){
        	return mWordCount;
        }
        	int id = 0;
            // Default query: up to 20 rows from the bucket start whose raw_word sorts at or after
            // the input.
            String sqlGetNearestId = "SELECT word_id, word FROM dictionary WHERE word_id >= "+lowerbound+" AND raw_word >= ? COLLATE BINARY LIMIT(20)";
            String[] args = new String[] { raw_word };
            // For "vi" the stored word in lower case must also equal the input in lower case, so
            // at most one exact row comes back.
            if(mFile.getDictionaryInfo().Src.equals("vi")){
				sqlGetNearestId = "SELECT word_id, word FROM dictionary WHERE word_id >= "+lowerbound+" AND raw_word >= ? AND LOWER(word) = ? COLLATE BINARY LIMIT(1)";
				args = new String[] { raw_word, word.toLowerCase() };
			}
			Cursor c = mDb.rawQuery(sqlGetNearestId, args);
            // When "vi" finds no exact row, the start moves back 500 ids (bucket 1200 scans from
            // 700) and raw forms are compared. If that fails, a raw_word equality query over the
            // whole table runs. Without a row, the first row of the wider scan is used, or 0 when
            // that scan was empty.
            if(c.getCount() <= 0 && mFile.getDictionaryInfo().Src.equals("vi")){
				lowerbound -= 500;
				sqlGetNearestId = "SELECT word_id, LOWER(raw_word) as raw_word FROM dictionary WHERE word_id>="+lowerbound+" AND raw_word >= ? COLLATE BINARY LIMIT(20)";
				c.close();
				c = mDb.rawQuery(sqlGetNearestId, new String[] { raw_word });
				int nearest[] = new int[1];
				id = findCorrectIdVi(c, raw_word, nearest);
				c.close();
				if(id == -1){
					sqlGetNearestId = "SELECT word_id, LOWER(raw_word) as raw_word FROM dictionary WHERE raw_word = ? COLLATE BINARY LIMIT(1)";
					c = mDb.rawQuery(sqlGetNearestId, new String[] { raw_word });
					if(c.moveToFirst()){
						id = c.getInt(c.getColumnIndex("word_id"));
						c.close(); 
					}
					else{
						id = nearest[0];
						c.close();
					}
				}
            }
            else{
				// The candidates from the first query go to findCorrectId; with no match the first
				// candidate's id is used, or 0 if the cursor was empty.
				int nearest[] = new int[1];
				id = findCorrectId(c, word, nearest);
				if(id == -1){
					id = nearest[0];
				}
				c.close();
            }   
        return id;
	}

	/**
	 * Same search as findCorrectId, but it reads the raw_word alias in lower case, so callers pass
	 * the raw form.
	 */
	private int findCorrectIdVi(Cursor c, String word, int[] nearest){
		int correctId = -1;
		Collator usCollator = Collator.getInstance();

		int colIdx = c.getColumnIndex("raw_word");
		for(int i = Collator.IDENTICAL; i >= Collator.SECONDARY; --i){
			usCollator.setStrength(i);
			if(!c.moveToFirst()){
				correctId=-1;
				break;
			}
			//get the first correct word from the correct strenth
			int id = c.getInt(c.getColumnIndex("word_id"));
			nearest[0] = id;
			while(true){
				String cur = c.getString(colIdx);
				int comparedResult = usCollator.compare(word, cur);
				if(comparedResult == 0){
					correctId = id = c.getInt(c.getColumnIndex("word_id"));
					nearest[0] = id;
					return correctId;
				}
				if(!c.moveToNext())
					break;
			}
		}

		return correctId;
	}
	/**
	 * Returns 0 for blank input, an empty dictionary, or no row whose raw_word equals the raw form,
	 * and -1 when no helper bucket exists. The bucket id only confirms that a bucket exists.
	 */
	public int getIdOfWordVie(String word){
		if(word == null)
			throw new InvalidParameterException();
		if(word.trim().equals(""))
			return 0;
		if (mWordCount == 0){
			return 0;
		}
		try {
			word = new String(word.getBytes("UTF-8"));
			word = Util
					.convertTone2bytesTo1byte(word
							.trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String raw_word = Util.rawString(word).toLowerCase();
		int lowerbound = getLowerBound(word);
		if(lowerbound != -1){
			String sqlGetNearestId = "SELECT word_id FROM dictionary WHERE raw_word=?";
			Cursor c = mDb.rawQuery(sqlGetNearestId, new String[] { raw_word });
			if(c.moveToFirst()){
				int id = c.getInt(c.getColumnIndex("word_id"));
				c.close();
				return id;
			}
			c.close();
			return 0;
		}

		return -1;
	}
	/**
	 * Unlike getNearestId there is no fallback: no bucket or no collator match gives -1. Up to 500
	 * candidates are read; Chinese input needs an exact raw_word, and "vi" skips the bucket to
	 * match the word in lower case.
	 */
	public int getIdOfWord(String word){
		if(word == null)
			throw new InvalidParameterException();
		if(word.trim().equals(""))
			return 0;
        if (mWordCount == 0){
            return 0;
        }
        try {
            word = new String(word.getBytes("UTF-8"));         
			word = Util
					.convertTone2bytesTo1byte(word
							.trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String raw_word = Util.rawString(word).toLowerCase();
        int lowerbound = getLowerBound(word);
        if(lowerbound == -1){
        	return -1;
        }
        String sqlGetNearestId = "SELECT word_id, word FROM dictionary WHERE word_id>="+lowerbound+" AND raw_word >= ? COLLATE BINARY LIMIT(500)";
        String[] args = new String[] { raw_word };
        if(Util.ischinese(word.charAt(0))){
            sqlGetNearestId = "SELECT word_id, word FROM dictionary WHERE word_id>="+lowerbound+" AND raw_word = ? COLLATE BINARY LIMIT(500)";
        }
        if(mFile.getDictionaryInfo().Src.equals("vi")){
			sqlGetNearestId = "SELECT word_id, word FROM dictionary WHERE LOWER(word) = ? COLLATE BINARY LIMIT(1)";
			args = new String[] { word.toLowerCase() };
		}
        Cursor c = mDb.rawQuery(sqlGetNearestId, args);
        int nearest[] = new int[1];
        int id = findCorrectId(c, word, nearest);
        
        c.close();
        
        return id;
	}

	/**
	 * Reads the data blob for the id and decrypts it with Util.decrypt, falling back to
	 * Util.decrypt2 if that throws. It parses the result, then sets headword, id and dictionary
	 * path. Returns null when not ready, when the id has no row, or after a logged SQLiteException
	 * or BadDataException.
	 */
	public WordItem getItemById(int wordId){
		WordItem item = null;
		if (!isReady()) {
			return item;
		}
		// getWordEntry is read from the same object right after parse, so the entry reflects this
		// parse.
		DetailsParser parser = DetailsParser.instance();
		Cursor c = null;
		try {

                    String sqlGetDataById = "SELECT data FROM dictionary WHERE word_id="+wordId;
                    c = mDb.rawQuery(sqlGetDataById, null);

                    if(c.moveToFirst()){

                    	byte[] buf=c.getBlob(c.getColumnIndex("data"));

                    	String data;
                		try {
                			data=new String(Util.decrypt(buf));
                		} catch (Exception e) {
                			data=new String(Util.decrypt2(buf));
                		}
                        parser.parse(data);
                    	
                    	item = parser.getWordEntry();
						// The headword comes from a second query through getEntryById.
						item.setWord(this.getEntryById(wordId));
                        item.setWordId(wordId);
                        item.setDictionary(getDictionaryFile().getPath());
                    }

		} catch (SQLiteException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.e(DEBUG_TAG, sw.toString());
		} catch (BadDataException ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			Log.e(DEBUG_TAG, sw.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return item;
	}
	

	/**
	 * return count of total word in a dictionary
	 * 
	 * @return count of total words in dictionary
	 */
	public int getWordCount() {
		return mWordCount;
	}
	
	/**
     * Close engine.
     */
    public void closeEngine() {
    	// Closes and clears mDb, then reset clears the file and the count.
    	if (mDb != null && mDb.isOpen()) {
    		Log.i(DEBUG_TAG, "Close engine.");
    		mDb.close();
    		mDb = null;
    	}
        reset();
	}
    
    /**
     * Close database connection.
     */
    public void closeDb(){
    	// Only the connection is closed; the file and count stay set, so isReady becomes false
    	// while getWordCount still reports the old count.
    	if (mDb != null && mDb.isOpen()) {
    		mDb.close();
    	}    	
    }
    
    public boolean isDbOpen(){
    	return !(mDb == null || !mDb.isOpen());
    }
    
	/**
	 * Same test as isDbOpen.
	 */
	public boolean isReady() {
		return !(mDb == null||!mDb.isOpen());
	}
	
	
	
	@Override
	protected void finalize() throws Throwable {
		// Closes the database when the object is collected if no explicit close has run.
		closeEngine();
		super.finalize();
	}
	
}
