package vn.welvorio.lvtd.engine;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidParameterException;
import java.text.Collator;

import vn.welvorio.lvtd.Util;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.BadDataException;
import vn.welvorio.lvtd.model.DetailsParser;
import vn.welvorio.lvtd.model.WordItem;

/**
 * 
 * <p>
 * Lớp {@code Engine_old} xử lý các vấn đề liên quan đến truy vấn và giải nghĩa từ.
 * </p>
 */
public class Engine_old {
	private static String DEBUG_TAG = "[Engine]";
	private static final int HISTORY_VERSION = 1;
	private static final int FAVORITE_VERSION = 1;
	
	private DictionaryFile mFile;
	private SQLiteDatabase mDb;
	private int mWordCount;

	/**
	 * Hủy các đối tượng trước khi chuỵen sang từ điển mới.
	 */
	private void reset(){
		if(mDb != null && mDb.isOpen())
			mDb.close();
		mFile = null;
		mWordCount = 0;
	}
	
	/**
	 * Mở từ điển. Tất cả các truy vấn sẽ trong từ điển mở này.
	 *
	 * @param dictionary Từ điển.
	 * @return True nếu mở thành công và False nếu mở không thành công.
	 */
public synchronized boolean openDictionary(DictionaryFile dictionary) {
		boolean bResult = false;
		reset();
		if(dictionary != null){
			mFile = dictionary;
			mDb = mFile.openDb();
			if(mDb != null){
				//Get word count current dictionary.
				mWordCount = mFile.getDictionaryInfo().Count;				
				bResult = true;
			}
		}
		return bResult;
	}
	
	/**
	 * Lấy file đang mở.
	 * 
	 * @return File.
	 */
	public DictionaryFile getDictionaryFile(){
		return mFile;
	}
		
	/**
	 * Lấy từ theo mã wordId của nó.
	 * Ví dụ: {@code getEntryById(243)}
	 * @param id Mã wordId của mục từ.
	 * @return Mục từ theo id.
	 */
	public String getEntryById(int id){
		String result = "";
		if(!isReady()){
			return result;
		}
		String sqlGetWordById = null;
		Cursor c = null;
		try {
			sqlGetWordById = "SELECT word FROM dictionary WHERE word_id=" + id;
			c = mDb.rawQuery(sqlGetWordById, null);
			if(c.moveToFirst()){
				result = c.getString(c.getColumnIndex("word"));
			}
			c.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Lấy lower_bound_id trong bảng helper ứng với một từ.
	 * @param word Từ cần tìm.
	 * @return lower_bound_id tìm được, -1 nếu không tìm thấy.
	 */
	private int getLowerBound(String word){
		int result = -1;
		if(word == null || word.trim().equals("") || mWordCount == 0){
			return result;
		}
		String sqlGetLowerBound = null, s = null, raw_word = null;
		String[] args = null;
		Cursor c = null;
		try {
			s = word.trim();
			if(!Util.ischinese(s.charAt(0))){
				raw_word = Util.rawString(s);	
				raw_word = raw_word.toLowerCase();				
				sqlGetLowerBound = "SELECT lower_bound_id FROM helper WHERE upper_bound>=?" + 
				                    " COLLATE BINARY LIMIT(1)";
				args = new String[]{raw_word};
			}else{
				sqlGetLowerBound = "SELECT lower_bound_id FROM helper WHERE upper_bound=?" + 
			                       " COLLATE BINARY LIMIT(1)";
				args = new String[]{String.valueOf(s.charAt(0))};
			}
			
			c = mDb.rawQuery(sqlGetLowerBound, args);
			if(c.moveToFirst()){
				result = c.getInt(c.getColumnIndex("lower_bound_id"));
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private int findCorrectId(Cursor c, String word, int[] nearest){
		int id = -1;
		Collator usCollator = Collator.getInstance();
		
		int colIdx = c.getColumnIndex("word");
		
		for(int strength = Collator.IDENTICAL; strength >= Collator.SECONDARY; strength--){
			usCollator.setStrength(strength);
			
			if(c.moveToFirst()){
				//Lưu lại từ gợi ý
				nearest[0] = c.getInt(c.getColumnIndex("word_id"));
				do{
					if(0 == usCollator.compare(word, c.getString(colIdx))){
						id = c.getInt(c.getColumnIndex("word_id"));
						nearest[0] = id;
						return id;
					}
				}while(c.moveToNext());
			}
		}		
		return id;
	}
	
	/**
	 * Trả về wordId của một từ điển gần đúng từ điển đầu vào trong từ điển đang mở hiện tại.
	 * Nếu từ điển hiện tại trùng với từ cần tìm thì trả lại wordId của từ cần tìm.
	 * @param word Từ cần tìm.
	 * @return wordId của từ gần nhất từ điển tìm kiếm.
	 */
	public int getNearestId(String word){
		if(word == null)
			throw new InvalidParameterException();
		int result = 0;//Default beginning of dictionary.
				
		if(word.trim().equals("") || mWordCount == 0)
			return result;
		
		int lowerBound = -1;
		String sqlGetNearestId = null, raw_word = null, s = null;
		String[] args = null;
		Cursor c = null;		
		
		s = word.trim();		
		raw_word = Util.rawString(s);	
		raw_word = raw_word.toLowerCase();
		raw_word = raw_word.trim();
	
		lowerBound = getLowerBound(s);
		
		if(lowerBound == -1){//End of dictionary.
			result = mWordCount;
		}
		else{ 
			sqlGetNearestId = "SELECT word_id, word FROM dictionary " +
			                   "WHERE word_id>=" + lowerBound + 
			                   " AND raw_word >= ?" + 
	                           " COLLATE BINARY LIMIT(20)";
			args = new String[]{raw_word};
			
			if(mFile.getDictionaryInfo().Src.equals("vi")){
				sqlGetNearestId = "SELECT word_id, word FROM dictionary " +                			            
					              "WHERE LOWER(word) = ?" +				            
	                              " COLLATE BINARY LIMIT(1)";
				args = new String[]{s.toLowerCase()};
			}

			c = mDb.rawQuery(sqlGetNearestId, args);
			
			if(c.getCount() <= 0 && mFile.getDictionaryInfo().Src.equals("vi")){		
				sqlGetNearestId = "SELECT word_id, LOWER(raw_word) as raw_word FROM dictionary " +                			            
			              	 "WHERE word_id>=" + (lowerBound - 500) + 
					         " AND raw_word >= ?" + 
			                 " COLLATE BINARY LIMIT(20)";
				c.close();
				c = mDb.rawQuery(sqlGetNearestId, new String[]{raw_word});
				//tìm từ gần nhất không phân biệt hoa, thường trên trường raw_word
				int[] nearest = new int[1];			
				int first_id = findCorrectIdVi(c, raw_word, nearest);
				c.close();
				if(first_id == -1){				
					sqlGetNearestId = "SELECT word_id, LOWER(raw_word) as raw_word FROM dictionary " +                			            
					    	"WHERE raw_word = ?" +				            
	                        " COLLATE BINARY LIMIT(1)";
					c = mDb.rawQuery(sqlGetNearestId, new String[]{raw_word});
					if(c.moveToFirst()){
						result = c.getInt(c.getColumnIndex("word_id"));
						c.close();
					}else {
						result = nearest[0];
						c.close();
					}
				}			
				else{				
					result = first_id;
				}							
			}else{			
				int[] nearest = new int[1];			
				int first_id = findCorrectId(c, s, nearest);
				if(first_id == -1){				
					result = nearest[0];
				}			
				else{				
					result = first_id;
				}				
				c.close();
			}
		}
		return result;
	}	
	
	private int findCorrectIdVi(Cursor c, String word, int[] nearest){
		int id = -1;
		Collator usCollator = Collator.getInstance();
		
		int colIdx = c.getColumnIndex("raw_word");
		
		for(int strength = Collator.IDENTICAL; strength >= Collator.SECONDARY; strength--){
			usCollator.setStrength(strength);
			if(c.moveToFirst()){
				//Lưu lại từ gợi ý
				nearest[0] = c.getInt(c.getColumnIndex("word_id"));
				do{
					if(0 == usCollator.compare(word, c.getString(colIdx))){
						id = c.getInt(c.getColumnIndex("word_id"));
						nearest[0] = id;
						return id;
					}
				}while(c.moveToNext());
			}
		}
		
		return id;
	}

	public int getIdOfWordVie(String word){
		if(word == null)
			throw new InvalidParameterException();
		
		int result = -1;
		if(word.trim().equals("") || mWordCount == 0)
			result = 0;
		else {
			String raw_word = Util.rawString(word);
			raw_word = raw_word.toLowerCase();
			int lowerBound = getLowerBound(word);
			if(lowerBound != -1){
				String sqlGetNearestId = "SELECT word_id FROM dictionary WHERE raw_word=?";
				Cursor c = mDb.rawQuery(sqlGetNearestId, new String[]{raw_word});
				if(c.moveToFirst()){
					result = c.getInt(c.getColumnIndex("word_id"));					
					c.close();
				}
				else {
					c.close();
					result = 0;
				}
			}
		}
		return result;
	}
	
	/**
	 * Trả về wordId của một từ trong từ điển đang mở. Nếu từ này không có trong từ điển thì trả về -1.
	 * @param word Từ cần tìm.
	 * @return wordId của một từ trong từ điển đang mở. Nếu từ này không có trong từ điển thì trả về -1.
	 */
	public int getIdOfWord(String word){
		if(word == null)
			throw new InvalidParameterException();
		
		int result = -1;
		if(word.trim().equals("") || mWordCount == 0){
			result = 0;//Default beginning of dictionary.
			return result;
		}
	
		String sqlGetNearestId = null, raw_word = null, s = null;
		Cursor c = null;		
		
		s = word.trim();		
		raw_word = Util.rawString(s);	
		raw_word = raw_word.toLowerCase();
		String[] args = new String[]{raw_word};
				
		int lowerBound = getLowerBound(s);
		
		if(lowerBound != -1){//if not end of dictionary.
			sqlGetNearestId = "SELECT word_id, word FROM dictionary " +
			                   "WHERE word_id>=" + lowerBound + 
			                   " AND raw_word >= ?" + 
	                           " COLLATE BINARY LIMIT(500)";
			
			//Chữ Hán: so khớp chính xác raw_word
			if(Util.ischinese(s.charAt(0))){
				sqlGetNearestId = "SELECT word_id, word FROM dictionary " +
		                 "WHERE word_id>=" + lowerBound + 
		                        " AND raw_word = ?" + 
                                " COLLATE BINARY LIMIT(500)";
			}
						
			if(mFile.getDictionaryInfo().Src.equals("vi")){
				sqlGetNearestId = "SELECT word_id, word FROM dictionary " +
				            "WHERE LOWER(word) = ?" +
				            " COLLATE BINARY LIMIT(1)";
				args = new String[]{s.toLowerCase()};
			}

			c = mDb.rawQuery(sqlGetNearestId, args);
			
			int[] nearest = new int[1];			
			int first_id = findCorrectId(c, s, nearest);
			if(first_id == -1)
				result = -1;
			else				
				result = first_id;				
			c.close();
		}
		return result;
	}
	
	/**
	 * Lấy mục từ chi tiết theo wordId.
	 * @param id wordId của từ đảm bảo phải hợp lệ.
	 * @return Một mục từ chi tiết.
	 */
	public WordItem getItemById(int id){
		WordItem item = null;
		if(!isReady())
			return null;
		DetailsParser parser = DetailsParser.instance();
		String sqlGetDataById = null;
		Cursor c = null;
		String tmp;
		try {
			sqlGetDataById = "SELECT data FROM dictionary WHERE word_id=" + id;
			c = mDb.rawQuery(sqlGetDataById, null);
			if(c.moveToFirst()){
				byte[] buf = c.getBlob(c.getColumnIndex("data"));
				try{
					tmp = new String(Util.decrypt(buf));
				}catch(Exception e){
					tmp = new String(Util.decrypt2(buf));
				}
				parser.parse(tmp);
				item = parser.getWordEntry();
				item.setWord(getEntryById(id));
				item.setWordId(id);
				item.setDictionary(getDictionaryFile().getPath());
			}
			
		} catch (SQLiteException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.e(DEBUG_TAG, sw.toString());
			
		} catch (BadDataException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.e(DEBUG_TAG, sw.toString());
		} finally {
			if(c != null)
				c.close();
		}
		return item;
	}		
	
	/**
	 * Lấy tổng số từ trong từ điển đang mở.
	 * @return Tổng số từ.
	 */
	public int getWordCount(){
		return mWordCount;
	}
	
	/**
	 * Đóng toàn bộ Engine.
	 */
	public void closeEngine(){
		if(mDb != null && mDb.isOpen()){
			Log.i(DEBUG_TAG, "Close engine.");
			mDb.close();
			mDb = null;
		}
		reset();
	}
	
	/**
	 * Đóng tạm thời từ điển.
	 */
	public void closeDb(){
		if(mDb != null && mDb.isOpen()){
			mDb.close();
		}
	}
	
	/**
	 * Kiểm tra xem từ điển có đang mở hay không?
	 * @return True nếu từ điển đang mở và ngược lại.
	 */
	public boolean isDbOpen(){
		return mDb != null && mDb.isOpen();
	}
	
	/**
	 * Kiểm tra xem engine có sẵn sàng hay chưa?
	 * @return True nếu ready và ngược lại.
	 */
	public boolean isReady(){
		return (mDb != null) && mDb.isOpen();
	}
		
	@Override
	protected void finalize() throws Throwable {		
		closeEngine();
		super.finalize();
	}
}
