package vn.welvorio.lvtd.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.security.InvalidParameterException;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.model.HistoryItem;

/**
 * 
 * <p>
 * Lớp {@code HistoryEngine} quản lý lịch sử tra từ của người dùng.
 * </p>
 */

public class HistoryEngine {	
	private int mCurrentPosition;
	private ContentResolver mResolver;
	private App mApp;
	
	public HistoryEngine(Context context){
		mResolver = context.getContentResolver();
		mApp = (App)context.getApplicationContext();
	}
		
	/**
	 * Thêm mục từ vào lịch sử.
	 * @param item Từ muốn thêm. 
	 */
	public void add(HistoryItem item){
		if (item == null) {
			throw new InvalidParameterException();
		}
		ContentValues values = new ContentValues();
		
		values.put("dictionary", item.getDictionary());		
		values.put("raw_word", item.getRawWord());	
		values.put("word", item.getWord());
		values.put("word_id", item.getWordId());
		values.put("lookup_date", item.getDate());
		
		mResolver.insert(HistoryItem.CONTENT_URI, values);
		
		if (this.count() > getApp().OptionMaxHistoryItem.getValue()){
			removeLast();
		}
	}
	
	/**
	 * Xóa từ được tra cũ nhất trong lịch sử.
	 */
	public void removeLast(){
		String where = "lookup_date" + "=(SELECT MIN(" + 
                       "lookup_date" + ")" +
                       " FROM " + "history" + ")";
		mResolver.delete(HistoryItem.CONTENT_URI, where, null);
	}
	
	/**
	 * Lấy tất cả lịch sử tra từ. Sắp xếp theo tùy chọn sắp xếp đầu vào.
	 * @param sortOrder Tùy chọn sắp xếp. Nếu không muốn sắp xếp thì có thể truyền vào {@code null}.
	 * @return Cursor chứa các mục lịch sử.
	 */
	private Cursor getAll(String sortOrder){
		String[] projection = {"_id", "word_id",
		                       "word", "lookup_date",
		                       "dictionary"};
		Cursor c = mResolver.query(HistoryItem.CONTENT_URI, 
				                   projection,
				                   null,
				                   null,
				                   sortOrder);
		return c;
	}

	/**
	 * Lấy các từ lịch sử được truy vấn bằng các tham số đầu vào.
	 * @param selection Tham số truyền vào theo cú pháp
	 * của phương thức truy vấn mặc định của Database.
	 * @param selectionArgs Tham số truyền vào.
	 * @param sortOrder Sắp xếp theo.
	 * @return Cursor chứa các dữ liệu được truy vấn.
	 */
	public Cursor getItemsBySelection(String selection,
			                          String[] selectionArgs,
			                          String sortOrder) {
		String[] projection = { "_id", "word_id",
			      "word", "dictionary", "lookup_date"};
		Cursor c = mResolver.query(HistoryItem.CONTENT_URI, projection,
						           selection, selectionArgs, sortOrder);
		return c;
	}
	
	/**
	 * Lấy lịch sử thao tác tra từ theo từ điển
	 * @param dictPath Đường dẫn từ điển.
	 * @return Cursor chứa các lịch sử tra từ.
	 */
	public Cursor getItemsByDictionary(String dictPath){
		String[] projection = {"_id", "word_id",
			       "word", "dictionary", "lookup_date"};
		String selection = new StringBuffer()
		.append("dictionary")
		.append("=?").toString();
        Cursor c = mResolver.query(HistoryItem.CONTENT_URI, projection, selection, new String[] { dictPath }, null);
        return c;
	}	
	
    /**
     * Lấy toàn bộ các lịch sử theo thứ tự mặc định.
     * @return Cursor chứa các mục lịch sử.
     */
    public Cursor getAllSortByDate(){
	    return getAll(null);
    }

    /**
     * Lấy toàn bộ các lịch sử. Sắp xếp theo thứ tự alphabet.
     * @return Cursor chứa các mục lịch sử.
     */
    public Cursor getAllSortByAlpha(){
	    return getAll("raw_word" + ", " + "word");
    }
    
    /**
     * Xóa một mục lịch sử theo id của nó.
     * @param id Mã của mục lịch sử cần xóa.
     */
    public void removeItemById(int id){
	    String where = "_id" + "=" + id;
	    mResolver.delete(HistoryItem.CONTENT_URI, where, null);
    }
    
	/**
	 * Xóa nhiều mục lịch sử theo mãng các id truyền vào.
	 * @param ids Mãng các id của các mục lịch sử cần xóa.
	 * @throws InvalidParameterException
	 * Nếu {@code ids == null} sẽ bắn ra ngoại lệ.
	 */
	public void removeItemsById(long[] ids){
		if(ids == null)
			throw new InvalidParameterException();
		
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < ids.length - 1; i++) {
			where.append("_id").append("=? OR ");
		}
		if (ids.length > 0)
			where.append("_id").append("=?");
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = String.valueOf(ids[i]);
		}

		mResolver.delete(HistoryItem.CONTENT_URI, where.toString(), args);
	}
	
	/**
	 * Trả về tổng số lịch sử tra từ hiện tại.
	 * @return Tổng số lịch sử tra từ.
	 */
	public int count(){
		String projection = "COUNT(" + "_id" + ")";
		Cursor c = mResolver.query(HistoryItem.CONTENT_URI, 
				                   new String[]{projection},
                                   null,
                                   null,
                                   null);
		int count = 0;
		if(c != null){		    
			c.moveToFirst();
			count = c.getInt(c.getColumnIndex(projection));
			c.close();
		}
		return count;
	}
	
	/**
	 * Lấy mục từ lịch sử lùi lại phía trước 1 đơn vị.
	 * @return Mục lịch sử kế trước. Trả về rỗng nếu không thể lùi tiếp.
	 */
	public HistoryItem forward(){
		HistoryItem item = null;
		if(!canForward()){
			return item;
		}
		
		String word = null;
		int word_id = -1;
		String lookup_date = null;
		String dict = null;
		Cursor c = null;
		c = getAllSortByDate();
		
		if(c.moveToPosition(mCurrentPosition - 1)){
			word = c.getString(c.getColumnIndex("word"));
			word_id = c.getInt(c.getColumnIndex("word_id"));
			dict = c.getString(c.getColumnIndex("dictionary"));
	        lookup_date = c.getString(c.getColumnIndex("lookup_date"));
	        
	        item = new HistoryItem(word, word_id, dict, lookup_date);
	        
	        if(mCurrentPosition  > 0)
			    mCurrentPosition--;
		}
		
		c.close();
		return item;
	}
	
	/**
	 * Lấy mục từ lịch sử kế tiếp.
	 * 
	 * @return Mục lịch sử kế tiếp. Nếu không thể tiếp tục tiến thì trả về rỗng.
	 */
	public HistoryItem backward(){
		HistoryItem item = null;
		if(!canBackward()){
			return item;
		}
		
		String word = null;
		int word_id = -1;
		String lookup_date = null;
		String dict = null;
		
		Cursor c = null;
		c = getAllSortByDate();
		if(c.moveToPosition(mCurrentPosition + 1)){
			word = c.getString(c.getColumnIndex("word"));			
			word_id = c.getInt(c.getColumnIndex("word_id"));			
			dict = c.getString(c.getColumnIndex("dictionary"));
			lookup_date = c.getString(c.getColumnIndex("lookup_date"));
			
			item = new HistoryItem(word, word_id, dict, lookup_date);
			
			if(mCurrentPosition  < count() - 1)
				mCurrentPosition++;
		}
		
		c.close();
		return item;
	}	

	/**
	 * Kiểm tra xem có thể lùi tiếp tục được nữa hay không?
	 * @return True nếu còn có thể lùi tiếp, ngược lại, false.
	 */
	public boolean canForward(){
		return mCurrentPosition > 0;
	}
	
	/**
	 * Kiểm tra xem có thể tiến tiếp tục được nữa hay không?
	 * 
	 * @return True nếu còn có thể tiến lên tiếp được, ngược lại, false.
	 */
	public boolean canBackward(){
		return mCurrentPosition < count() - 1;
	}
	
	/**
	 * Xóa toàn bộ lịch sử tra từ của người dùng.
	 */
	public void removeAll(){
		mResolver.delete(HistoryItem.CONTENT_URI, null, null);
	}

	public App getApp() {
		return mApp;
	}
}
