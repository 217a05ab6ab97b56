package vn.welvorio.lvtd;

import java.util.HashMap;

public class Dictionary {
	
	/**
	 * Dictionary title
	 */
	private HashMap<String, String> myTitle = new HashMap<String, String>();

	/**
	 * ID du lieu tu thong tin sqlite
	 */
	private long myId;

	/**
	 * Ngon ngu nguon
	 */
	private String mySrcLang;

	/**
	 * Ngon ngu dich
	 */
	private String myDstLang;

	/**
	 * Duong dan co so du lieu
	 */
	private String myDbFilePath;
	
	/**
	 * Duong dan den file info
	 */
	private String myInfoFilePath;	
	
	private int myWordCount;

	public long getId() {
		return myId;
	}

	public void setId(long myId) {
		this.myId = myId;
	}

	/**
	 * @param lang
	 *            Ngon ngu hien thi ten tu dien
	 * @return Ket qua
	 */
	public String getTitle(String lang) {
		String title = myTitle.get(lang);
		if (title == null) {
			title = "";
		}
		return title;
	}

	/**
	 * Gan ten cho tung ngon ngu hien thi
	 * @param lang
	 * @param name
	 */
	public void setTitle(String lang, String name) {
		myTitle.put(lang, name);
	}

	/**
	 * @return the mySrcLang
	 */
	public String getSrcLang() {
		return mySrcLang;
	}

	/**
	 * Dat ngon ngu nguon
	 * @param mySrcLang the mySrcLang to set
	 */
	public void setSrcLang(String mySrcLang) {
		this.mySrcLang = mySrcLang;
	}

	/**
	 * @return the myDstLang
	 */
	public String getDstLang() {
		return myDstLang;
	}

	/**
	 * Dat ngon ngu dich
	 * @param myDstLang the myDstLang to set
	 */
	public void setDstLang(String myDstLang) {
		this.myDstLang = myDstLang;
	}

	/**
	 * @return the myDbFilePath
	 */
	public String getDbFilePath() {
		return myDbFilePath;
	}

	/**
	 * @return the myInfoFilePath
	 */
	public String getInfoFilePath() {
		return myInfoFilePath;
	}
	
	public void setWordCount(int wordCount) {
		myWordCount = wordCount;
	}

	public int getWordCount() {
		return myWordCount;
	}

	/**
	 * @param myDbFilePath the myDbFilePath to set
	 */
	public void setDbFilePath(String myDbFilePath) {
		this.myDbFilePath = myDbFilePath;
	}

	/**
	 * @param infoFilePath the myInfoFilePath to set
	 */
	public void setInfoFilePath(String infoFilePath) {
		this.myInfoFilePath = infoFilePath;
	}	

}
