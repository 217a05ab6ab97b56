/*
 * Finds dictionary files in the external-storage data folder and indexes them. mLibraries maps
 * folder path to file name to DictionaryFile, while mSrc and mDst group the same objects by
 * trimmed source and destination language. synchronize fills these tables and must run before the
 * getters return anything. Selection is not held in memory but in BooleanPrefs keyed
 * "select-dict:" plus the file path. The current dictionary is stored as a path in an App option
 * and resolved back through mLibraries.
 */
package vn.welvorio.lvtd.library;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.BooleanPrefs;

public class Library {
	public static String[] mLinkDataMtd = {
			"http://download.dictdata.example/mobile/MTD_MOBILE_DATA/kor-vie.db",
			"http://download.dictdata.example/mobile/MTD_MOBILE_DATA/vie-kor.db",
			"http://download.dictdata.example/mobile/MTD_EBOOK/data/vie-vie.db"
	};
	/**
	 * Each entry ends in the same file name as the entry at the same index of mLinkDataMtd.
	 */
	public static String[] mSaveDataMtd = {
			"/welvorio/data/kor-vie.db",
			"/welvorio/data/vie-kor.db",
			"/welvorio/data/vie-vie.db"
	};
	public static int[] lenght = {
			7233536,
			4275200,
			11268096
	};
	private FilenameFilter extFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			boolean found = false;
			for(String ext : DictionaryFile.FileExts) {
				ext = '.' + ext;
				// The match ignores case, so KOR-VIE.DB also passes.
				if(filename.toLowerCase().endsWith(ext)) {
					found = true;
					break;
				}
			}
			return found;
		}
	};
	private Hashtable< /* data card */String, Hashtable< /* filename */
	String, DictionaryFile>> mLibraries = new Hashtable<String, Hashtable<String, DictionaryFile>>();
	private Hashtable<String, Dictionary<String, DictionaryFile>> mSrc = new Hashtable<String, Dictionary<String, DictionaryFile>>();
	private Hashtable<String, Dictionary<String, DictionaryFile>> mDst = new Hashtable<String, Dictionary<String, DictionaryFile>>();
	public String[] listAnpla = {
			"H-V", "V-H", "V-V"
	};

	private App app;

	public Library(App myApp) {
		this.app = myApp;
	}

	public void synchronize() {
		collectsDictionaries(app.OptionMemoryMode.getValue());
	}

	private void collectsDictionaries(int flags) {
		// Without mounted external storage nothing is scanned, yet the first-time flag is still
		// cleared.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			collectsFrom(app.getSDDataPath());
		new BooleanPrefs(app, "first-time", true).setValue(false);
	}
	
	public boolean checkData() {
		File dataFolder = new File(app.getSDDataPath());
		if (dataFolder.exists() && dataFolder.isDirectory()) {
			File[] candidates = dataFolder.listFiles(extFilter);
			// Files are not opened here, so a folder holding only zip files or unreadable
			// databases still counts as having data.
			if(candidates != null && candidates.length > 0) {
				return true;
			}
			
		}
		return false;
	}

	private void collectsFrom(String path) {
		File dataFolder = new File(path);
		// The table is registered even when the folder is missing or empty, so after a scan
		// getDictionariesFrom returns an empty table rather than null.
		Hashtable<String, DictionaryFile> dictSet = mLibraries.get(path);
		if (dictSet == null) {
			dictSet = new Hashtable<String, DictionaryFile>();
			mLibraries.put(path, dictSet);
		}
		if (dataFolder.isDirectory()) {
			Log.i("[Library]", dataFolder.getAbsolutePath());
			File[] candidates = dataFolder.listFiles(extFilter);
			processCandidates(dictSet, candidates);
		} else {
			// A missing folder is created but is not scanned until the next call.
			dataFolder.mkdirs();
		}
	}

	public void setSelectAll() {
		List<DictionaryFile> dicts = getAllDictionaries(); 
		for(DictionaryFile dict : dicts) {
			setSelected(dict, true);
		}
	}
	
	private void processCandidates(Hashtable<String, DictionaryFile> dictSet,
			File[] candidates) {
		// listFiles returns null when the path is not a readable directory.
		if (candidates == null)
			return;
		for (File file : candidates) {
			DictionaryFile dictFile = DictionaryFile.obtains(file);
			if (dictFile != null) {
				// a dictionary first found in this run keeps the user's stored choice; only one never chosen is selected
				if (dictSet.get(dictFile.getFileName()) == null)
					setSelected(dictFile, new BooleanPrefs(app, "select-dict:" + dictFile.getPath(), true).getValue());
				// isContained looks the file up under its parent folder, so a file already
				// registered keeps its first object in all three tables across repeated
				// synchronize calls.
				if (!isContained(dictFile))
					addDict(dictSet, dictFile);
			}
		}
	}

	private boolean isContained(DictionaryFile dictfile) {
		Hashtable<String, DictionaryFile> dictSet = mLibraries.get(new File(dictfile.getPath()).getParent());
		return dictSet != null && dictSet.get(dictfile.getFileName()) != null;
	}

	private void putDict(
			Hashtable<String, Dictionary<String, DictionaryFile>> table,
			String key, DictionaryFile dictfile) {
		Dictionary<String, DictionaryFile> dictSet;

		// For example, Src " kor " is filed under "kor", and null or blank codes go under
		// "unknown". Inner tables are keyed by file name, so adding the same name again replaces
		// the earlier entry.
		if (key != null && !key.trim().equals("")) {
			key = key.trim();
			dictSet = table.get(key);
			if (dictSet == null) {
				dictSet = new Hashtable<String, DictionaryFile>();
				dictSet.put(dictfile.getFileName(),	dictfile);
				table.put(key, dictSet);
			} else {
				dictSet.put(dictfile.getFileName(), dictfile);
			}
		} else {
			dictSet = table.get("unknown");
			if (dictSet == null) {
				dictSet = new Hashtable<String, DictionaryFile>();
				dictSet.put(dictfile.getFileName(), dictfile);
				table.put("unknown", dictSet);
			} else {
				dictSet.put(dictfile.getFileName(), dictfile);
			}
		}
	}

	private void addDict(Hashtable<String, DictionaryFile> dictSet,
			DictionaryFile dictfile) {
		// Registers the file in its folder table and in both language indexes.
		dictSet.put(dictfile.getFileName(), dictfile);

		// add source
		putDict(mSrc, dictfile.getDictionaryInfo().Src, dictfile);

		// add destination
		putDict(mDst, dictfile.getDictionaryInfo().Dst, dictfile);

	}

	public final Hashtable<String, DictionaryFile> getDictionariesFrom(String from) {
		// Returns the live table, so changes the caller makes alter the library; returns null for
		// a folder never scanned.
		return mLibraries.get(from);
	}
	
	public final List<DictionaryFile> getAllDictionaries() {
		LinkedList<DictionaryFile> list = new LinkedList<DictionaryFile>();
		// Order follows Hashtable enumeration, which is unspecified.
		Enumeration<String> e = mLibraries.keys();
		while(e.hasMoreElements()) {
			String key = e.nextElement();
			Hashtable<String, DictionaryFile> dictset = mLibraries.get(key);
			Enumeration<DictionaryFile> dicts = dictset.elements();
			while(dicts.hasMoreElements()) {
				DictionaryFile dict = dicts.nextElement();
				list.add(dict);
			}
		}
		return list;
	}
	
	public final List<DictionaryFile> getAllSelectedDictionaries() {
		LinkedList<DictionaryFile> list = new LinkedList<DictionaryFile>();
		Enumeration<String> e = mLibraries.keys();
		while(e.hasMoreElements()) {
			String key = e.nextElement();
			Hashtable<String, DictionaryFile> dictset = mLibraries.get(key);
			Enumeration<DictionaryFile> dicts = dictset.elements();
			while(dicts.hasMoreElements()) {
				DictionaryFile dict = dicts.nextElement();
				// Reads one preference per dictionary.
				if (isSelected(dict)) list.add(dict);
			}
		}
		return list;
	}

	public final List<DictionaryFile> getDictionaryOnMemoryCard() {
		Hashtable<String, DictionaryFile> dictset = getDictionariesFrom(app.getSDDataPath());
		ArrayList<DictionaryFile> list = null;
		// Returns null rather than an empty list when the folder has no table.
		if(dictset == null) {
			list = null;
		} else {
			Enumeration<DictionaryFile> e = dictset.elements();
			list = new ArrayList<DictionaryFile>(dictset.size());
			while(e.hasMoreElements())
				list.add(e.nextElement());
		}
		return list;
	}
	
	public final List<DictionaryFile> getDictionaryOnPhone() {
		Hashtable<String, DictionaryFile> dictset = getDictionariesFrom(app.getPhoneDataPath());
		ArrayList<DictionaryFile> list = null;
		if(dictset == null) {
			list = null;
		} else {
			Enumeration<DictionaryFile> e = dictset.elements();
			list = new ArrayList<DictionaryFile>(dictset.size());
			while(e.hasMoreElements())
				list.add(e.nextElement());
		}
		return list;
	}
	
	public boolean isSelected(DictionaryFile dictfile) {
		boolean selected = false;
		if(dictfile != null) {
			String key = "select-dict:" + dictfile.getPath();
			// The default is false here, while processCandidates stores true for a file with no
			// saved choice, so a path with no stored choice reads as unselected until a scan
			// stores one.
			BooleanPrefs pref = new BooleanPrefs(app, key, false);
			selected = pref.getValue();
		}
		return selected;
	}
	
	public boolean isSelected(String dictPath) {
		boolean selected = false;
		if(dictPath != null) {
			String key = "select-dict:" + dictPath;
			BooleanPrefs pref = new BooleanPrefs(app, key, false);
			selected = pref.getValue();
		}
		return selected;
	}
	
	public void setSelected(DictionaryFile dictfile, boolean select) {
		// dictfile must not be null; the key uses the same format that isSelected reads.
		String key = "select-dict:" + dictfile.getPath();
		BooleanPrefs pref = new BooleanPrefs(app, key, false);
		pref.setValue(select);
	}
	
	public DictionaryFile getDictionaryFrom(String path) {
		if(path == null) 
			throw new InvalidParameterException();
		String name = "";
		Hashtable<String, DictionaryFile> dictset = null;
		// The phone folder is checked first. If the SD path is D, then D + "/kor-vie.db" yields
		// the name kor-vie.db once the slash is stripped. A path under neither folder gives null.
		if(path.startsWith(app.getPhoneDataPath())) {
			dictset = mLibraries.get(app.getPhoneDataPath());
			name = path.substring(app.getPhoneDataPath().length());
		} else if(path.startsWith(app.getSDDataPath())) {
			dictset = mLibraries.get(app.getSDDataPath());
			name = path.substring(app.getSDDataPath().length());
		}
		if(name.startsWith("/")) {
			name = name.substring(1);
		}
		return dictset == null ? null : dictset.get(name);
	}
	
	public void setCurrentDictionary(DictionaryFile file) {
		if(file == null)
			throw new InvalidParameterException();
		// Only the path is stored; getCurrentDictionary resolves it again on each call.
		app.OptionCurrentDictionary.setValue(file.getPath());
	}
	
	public DictionaryFile getCurrentDictionary() {
		DictionaryFile file = getDictionaryFrom(app.OptionCurrentDictionary.getValue());
		// Null when the stored path matches no scanned file or the file has been deselected.
		return isSelected(file) ? file : null; 
	}
	
}
