package vn.welvorio.lvtd.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.security.InvalidParameterException;

import vn.welvorio.lvtd.model.FavoriteItem;

/**
 * 
 * <p>
 * Lớp {@code FavoriteEngine} quản lý các từ yêu thích của người dùng. Người dùng
 * có thể thêm, bớt, xóa, tìm kiếm,... dễ dàng.
 * </p>
 */

public class FavoriteEgine {
	private static String DEBUG_TAG = "[FavoriteEngine]";
	private ContentResolver mResolver;
	
	public FavoriteEgine(Context context){
		mResolver = context.getContentResolver();
	}
	
	/**
	 * Cập nhật một từ yêu thích.
	 * @param item Mục từ yêu thích.
	 * @throws InvalidParameterException
	 * Nếu item truyền vào là rỗng.
	 */
	public void put(FavoriteItem item){
		if (item == null) {
			throw new InvalidParameterException();
		}
		Log.i(DEBUG_TAG, "Put to favorite word: " + item.getWord() + " dictionary: " + item.getDictionary());
		String where = "dictionary" + "=\"" + item.getDictionary() + "\"" +
	         " AND " + "word_id" + "=\"" + item.getWordId() + "\"";
		Cursor c = mResolver.query(FavoriteItem.CONTENT_URI, null, where,
				                          null, null);
		
		if(c != null){
			int dbCount = c.getCount();
			c.close();
		
			ContentValues values = new ContentValues();
			
			values.put("dictionary", item.getDictionary());
			values.put("note", item.getNote());
			values.put("raw_word", item.getRawWord());
			values.put("word", item.getWord());
			values.put("word_id", item.getWordId());
			
			if(dbCount == 0)
				mResolver.insert(FavoriteItem.CONTENT_URI, values);
			else 
				mResolver.update(FavoriteItem.CONTENT_URI, values, where, null);
		}
	}
	
	/** 
	 * Kiểm tra xem một từ có phải là từ yêu thích.
	 * @param dictName Từ điển đang truy vấn.
	 * @param id wordId của từ đang tìm.
	 * @return True nếu là từ yêu thích và ngược lại.
	 */
	public boolean isFavorite(String dictName, int id){
		boolean bCheck = false;		
	
		String selection = new StringBuffer().append("dictionary")
		                                 .append("=\"")
		                                 .append(dictName)
		                                 .append("\"")
		                                 .append(" AND ")
		                                 .append("word_id")
		                                 .append("=")
		                                 .append(id).toString();
		Cursor c = mResolver.query(FavoriteItem.CONTENT_URI, 
				           new String[] {"_id"}, 
				           selection, 
				           null, 
				           null);	
		if(c.getCount() != 0)
			bCheck = true;
		
		c.close();
		
		return bCheck;
	}
	
	/**
	 * Xóa một từ yêu thích theo id của nó.
	 * @param id Mã của từ cần xóa.
	 */
	public void removeItemById(int id){
		String where = "_id" + "=" + id;
		mResolver.delete(FavoriteItem.CONTENT_URI, where, null);
	}

	/**
	 * Xóa một từ yêu thích theo từ điển và wordId của nó.
	 * @param dictionary Từ điển nguồn của từ.
	 * @param wordId WordId của từ.
	 */
	public void removeItem(String dictionary, int wordId){		
		String where = new StringBuffer().append("dictionary")
		.append("=\"")
		.append(dictionary)
		.append("\"")
		.append(" AND ")
		.append("word_id")
		.append("=")
		.append(wordId).toString();
		mResolver.delete(FavoriteItem.CONTENT_URI, where, null);
	}
	
	/**
	 * Lấy tổng số từ yêu thích trong database.
	 * @return Tổng số từ yêu thích.
	 */
	public int count(){
		String projection = "COUNT(" + "_id" + ")";
		Cursor c = mResolver.query(FavoriteItem.CONTENT_URI, 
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
	 * Xóa nhiều từ theo mãng các id truyền vào.
	 * @param ids Mãng các id của các từ cần xóa.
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

		mResolver.delete(FavoriteItem.CONTENT_URI, where.toString(), args);
	}
	
	/**
	 * Xóa toàn bộ từ yêu thích.
	 */
	public void removeAll(){
		mResolver.delete(FavoriteItem.CONTENT_URI, null, null);
	}
	
	/**
	 * Lấy các từ yêu thích theo tham số điều kiện truyền vào khi truy vấn.
	 * @param selection Tham số truyền vào theo cú pháp
	 * của phương thức truy vấn mặc định của Database.
	 * @param selectionArgs Tham số truyền vào.
	 * @return Cursor chứa các từ.
	 */
	public Cursor getItemsBySelection(String selection, String[] selectionArgs){
		String[] projection = {"_id", "word_id",
						       "word", "dictionary"};
		Cursor c = mResolver.query(FavoriteItem.CONTENT_URI, 
				                           projection, 
				                           selection, 
				                           selectionArgs, 
				                           null);		
		return c;
	}

	/**
	 * Lấy tất cả từ yêu thích.
	 * @return Cursor chứa các từ yêu thích.
	 */
	public Cursor getAll() {
		String[] projection = { "_id", "word"};

		Cursor c = mResolver.query(FavoriteItem.CONTENT_URI, projection, null, null, null);
		return c;
	}

}
