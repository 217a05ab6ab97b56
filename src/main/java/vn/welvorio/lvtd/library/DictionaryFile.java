/*
 * Base type for one dictionary file. obtains picks a loader by file extension, and the loaded
 * object carries the file's name, its path and the DictionaryInfo read from it. Subclasses supply
 * openDb.
 */
package vn.welvorio.lvtd.library;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Dictionary;

public abstract class DictionaryFile {
	public enum FileType {
		DB,
		ZIP
	}
	
	public static class DictionaryInfo {
		public final String Id;
		public final Dictionary<String, String> Title;
		public final String Alt;
		public final String Src;
		public final String Dst;
		public final int Count;

		public DictionaryInfo(String id,
				Dictionary<String, String> title, String alt, String src,
				String dst, int count) {
			super();
			Id = id;
			Title = title;
			Alt = alt;
			Src = src;
			Dst = dst;
			Count = count;
		}
	}

	
	/**
	 * Extensions that Library's file filter accepts, written without the dot.
	 */
	public static String[] FileExts = new String[] {
		"db",
		"zip"
	};
	protected DictionaryInfo mInfo;
	protected String mFileName;
	protected String mPath;
	
	protected DictionaryFile() {
	}
	
	static public String getExt(String filepath) {
		String ext = "";
		// Takes the text after the last dot and lowercases it: "Kor-Vie.DB" gives "db", and a name
		// with no dot gives "".
		int index = filepath.lastIndexOf('.');
		if(index != -1) {
			ext = filepath.substring(index + 1).toLowerCase();
		}
		return ext;
	}
	
	static public DictionaryFile obtains(File file) {
		DictionaryFile df = null;
		if(file != null) {
			// Zip files pass the scan filter but yield null here, so they never become
			// dictionaries.
			if(getExt(file.getName()).equals("zip")) {
				// zip archives are not loaded
			} else if(getExt(file.getName()).equals("db")) {
				df = DbFile.obtains(file);
			}
		}
		return df;
	}
	
	public String getTitle(String langCode) {
		// Null when the title column had no tag for langCode.
		return getDictionaryInfo().Title.get(langCode);
	}
	
	public DictionaryInfo getDictionaryInfo() {
		return mInfo;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public abstract SQLiteDatabase openDb();
}
