package vn.welvorio.lvtd;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd.lic.License;

public class App extends Application {

	public static String LANG_VI = "vi";
	public static String LANG_EN = "en";
	
	public static int MM_USING_PHONE = 0x01;
	public static int MM_USING_SDCARD = 0x02;

	/**
	 * Manage dictionary library
	 */
	private Library mLibrary;

	/**
	 * Find words using current selected dictionary
	 */
	private Engine mEngine;

	/**
	 * Text to speech voice
	 */
	private TextToSpeech mTts;

	private final StringPrefs SdcardDatabasePath = new StringPrefs(this,
			"sdcard_data_source", Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/welvorio/data");

	private final StringPrefs PhoneDatabasePath = new StringPrefs(this,
			"phone_data_source", "data");

	public final IntegerPrefs OptionCurrentDictionaryId = new IntegerPrefs(this, "current_dictionary_id", 1);

	public final BooleanPrefs OptionAutoOrientation = new BooleanPrefs(this, "auto_orientation", true);

	/**
	 * Preference tuy chon su dung toan man hinh hay khong?
	 */
	public final BooleanPrefs OptionShowStatusBar = new BooleanPrefs(this, "show_status_bar", true);

	/**
	 * Preference tuy chon giu man hinh luon sang
	 */
	public final BooleanPrefs OptionKeepScreenOn = new BooleanPrefs(this, "keep_screen_on", false);

	/**
	 * Preference gioi han toi da bao nhieu muc trong lich su
	 */
	public final IntegerPrefs OptionMaxHistoryItem = new IntegerPrefs(this, "max_history_items", 100);

	/*
	 * Preference hien dann thoi gian hop thoai
	 */
	public final IntegerPrefs OptionWailDialog = new IntegerPrefs(this, "show_dialog", 20);
	/**
	 * Preference am luong
	 */
	public final IntegerPrefs OptionMediaVolume = new IntegerPrefs(this, "media_volume", 50);

	/**
	 * Preference tuy chon dung bo nho nao?
	 */
	public final IntegerPrefs OptionMemoryMode = new IntegerPrefs(this, "memory_mode", MM_USING_PHONE | MM_USING_SDCARD);

	/**
	 * Preference tu dien hien tai
	 */
	public final StringPrefs OptionCurrentDictionary = new StringPrefs(this, "current_dict", "");
	
	/**
	 * Preference so tu toi da trong mot cum tu
	 */
	public final IntegerPrefs OptionMaxPhraseWord = new IntegerPrefs(this, "max_phrase_words", 4);
	
	/**
	 * Size cho text trong chi tiet
	 */
	public final IntegerPrefs OptionTextSize = new IntegerPrefs(this, "details_text_size", 18);
	
	/**
	 * Co hien nhac nho cai du lieu TTS hay khong
	 */
	public final BooleanPrefs OptionShowTTSReminder = new BooleanPrefs(this, "show_TTS_dialog", true);
	
	/**
	 * Dung de xac dinh human key
	 */
	public final StringPrefs OptionLicense = new StringPrefs(this, "license", "");
	
	/**
	 * Thời gian dùng thử còn 
	 */
	public final IntegerPrefs TrialTimeLeft = new IntegerPrefs(this, "trial_left", 1024 * 1024 * 1024);
	
	/**
	 * Lan chay dau tien
	 */
	public final BooleanPrefs IsFirstTime = new BooleanPrefs(this, "is_first_time", true);
	
	/**
	 * Lan kiem tra ban quyen dau tien
	 */
	public final BooleanPrefs IsFirstTimeCheckLicense = new BooleanPrefs(this, "is_first_time_check_license", true);

	/**
	 * Luu tam cac bien trong suot qua trinh dieu khien ung dung
	 */
	private final HashMap<String, Object> myData = new HashMap<String, Object>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	public void onCreate() {
		super.onCreate();

		mLibrary = new Library(this);
		mEngine = new Engine();

		// only the first start selects every dictionary; later starts keep the user's choice
		BooleanPrefs isInitial = new BooleanPrefs(getApplicationContext(), "first-time", true);
		boolean firstTime = isInitial.getValue();
		mLibrary.synchronize();
		if (firstTime)
			mLibrary.setSelectAll();
	}

	public Library getLibrary() {
		return mLibrary;
	}

	public Engine getEngine() {
		return mEngine;
	}

	/**
	 * Tra ve cha tuyet doi phan bo nho phone dung cho ung dung khi su dung
	 * 
	 * @return
	 */
	public String getPhoneDataPath() {
		File f = getDir(PhoneDatabasePath.getValue(), MODE_PRIVATE);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getPath();
	}

	/**
	 * Tra ve duong dan tuyet doi cua the nho ngoai neu co
	 * 
	 * @return
	 */
	public String getSDDataPath() {
		File f = new File(SdcardDatabasePath.getValue());
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getPath();
	}

	public void putState(String key, Object value) {
		myData.put(key, value);
	}

	public void removeState(String key) {
		myData.remove(key);
	}

	public Object getState(String key) {
		return myData.get(key);
	}

	/**
	 * @return the tts
	 */
	public TextToSpeech getTts() {
		return mTts;
	}

	/**
	 * @param tts
	 *            the tts to set
	 */
	public void setTts(TextToSpeech tts) {
		mTts = tts;
	}

	public static String[] getLanguageAvailables() {
		return new String[] { LANG_EN, LANG_VI };
	}

	public String getLanguage() {
		// Get the current locale
		return (Locale.getDefault().getLanguage().toLowerCase().equals(LANG_VI)) ? LANG_VI
				: LANG_EN;
	}

	public String getImei() {
		License licen = new License(this);
		return licen.getImei();
	}

	public String getMacAddress() {
		WifiManager wifiMan = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		wifiMan.setWifiEnabled(true);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getMacAddress();
	}

	/**
	 * @return nen giam mem phan bo chu khong
	 */
	public boolean doMinimizing() {
		return true;
	}
}
