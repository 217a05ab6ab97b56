/*
 * Keeps a trial start time in hidden marker files inside the top-level folders of external
 * storage. WriteInfoDateLicense asks isWriteDate whether any folder already holds a marker, and
 * only if none does, WriteDate stamps the current time into up to three folders. CheckDateTrial
 * and get_RemainingDays later scan the same folders, decrypt the stored milliseconds and compare
 * the start time plus the trial length with the clock. encrypt and decrypt build the same DES key
 * from KEY_STRING and the IMEI from License, so decrypt can read what encrypt wrote.
 */
package vn.welvorio.lvtd.lic;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.kobjects.base64.Base64;

public class CheckDate {

	public static int MTD = 1;
	public static int PICTURE = 2;
	public static int TEST = 3;
	public static int GRAMMAR = 4;

	/**
	 * Name of the marker file; the leading dot hides it from ordinary Unix-style listings.
	 */
	public static String FileName = ".mtd.store";
	private Context mContext;
	private License mLicense;
	
	private static final String KEY_STRING ="KEY_PLACEHOLDER";
	
	public CheckDate(Context mContext) {
		super();
		this.mContext = mContext;
		mLicense = new License(this.mContext);
	}
	
	// ma hoa bang DES
	public String encrypt(String inputString){
		String returnString = null;
		try {
			byte[] input = inputString.getBytes("UTF8");
			if(input != null){
				// The key bytes join KEY_STRING with the device IMEI, and decrypt builds the key
				// the same way, so the two methods are inverses.
				DESKeySpec specKey = new DESKeySpec((KEY_STRING + mLicense.getImei()).getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey key = keyFactory.generateSecret(specKey);
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] encrytedID = cipher.doFinal(input);
				// The ciphertext is Base64 encoded so that FileIO.write can store it as text.
				returnString = Base64.encode(encrytedID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnString;
	}
	
	// giai ma
	public String decrypt(String inputString){
		String returnString = null;
		try {
			// Any failure, such as a different key or corrupt input, leaves the result null, and
			// the callers' Long.valueOf then throws NumberFormatException.
			byte[] input = Base64.decode(inputString);
			if(input != null){
				DESKeySpec specKey = new DESKeySpec((KEY_STRING +mLicense.getImei()).getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey key = keyFactory.generateSecret(specKey);
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] encrytedID = cipher.doFinal(input);
				returnString = new String(encrytedID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnString;
	}

	
	// kiem tra so du ngay
	// true -> con
	// false -> het
	public boolean CheckDateTrial(int so_day) {
		boolean ret = false;
		
		try {
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			File[] subDirs = f.listFiles();
			// Folders are checked in listFiles order; the first marker whose period has not ended
			// gives true, while an unreadable marker throws and ends the scan with false.
			for (File aDir : subDirs) {
				if (aDir.isDirectory()) {
					File datefile = new File(aDir, FileName);
					if (datefile.exists()) {
						// ton tai
						// ngay
						String saveDate = decrypt(FileIO.getFileContents(datefile));
						long fileDate = Long.valueOf(saveDate);
						// Days become milliseconds in long arithmetic: 30 days gives
						// 2,592,000,000, which is larger than an int can hold.
						long exDate = so_day * 24L * 60L * 60L * 1000L;
						long endDate = fileDate + exDate;
						long currentDate = System.currentTimeMillis();
						// kiem tra so du ngay
						if (endDate > currentDate) {
							ret = true;
							break;
						}
					}
				}
			}
		} catch (Exception exx) {
		}
		return ret;
	}

	public int get_RemainingDays(int so_day) {
		int cnt = 0;
		File f;
		long exDate, fileDate, endDate, currentDate;
		try {
			f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// If listFiles returns null, the loop throws and the catch returns so_day.
			File[] subDirs = f.listFiles();
			for (File aDir : subDirs) {
				if (aDir.isDirectory()) {
					File datefile = new File(aDir, FileName);
					if (datefile.exists()) {
						// ton tai
						// ngay
						String saveDate = "";
						saveDate = decrypt(FileIO
								.getFileContents(datefile));
						try {
							fileDate = Long.valueOf(saveDate);
						} catch (NumberFormatException nfe) {
							// noi dung file khong doc duoc -> het ngay
							cnt = 0;
							break;
						}
						exDate = so_day * 24L * 60L * 60L * 1000L;
						endDate = fileDate + exDate;
						currentDate = System.currentTimeMillis();
						// kiem tra so du ngay
						if (endDate > currentDate) {
							// con ngay
							long phut, gio, ngay;
							// Partial days round up: 36 hours left is 129,600,000 ms, which is 36
							// whole hours and 1 whole day, so cnt is 2.
							phut = (endDate - currentDate);
							phut = phut / 1000;
							gio = phut / 60;
							gio = gio / 60;
							ngay = gio / 24;
							cnt = (int) ngay;
							cnt += 1;
						} else {
							// het ngay
							cnt = 0;
						}
						// Only the first marker found is used, whatever its result.
						break;
					}
				}
			}
		} catch (Exception exx) {
			// on error the requested number of days is returned unchanged
			cnt = so_day;
		}
		return cnt;
	}

	public boolean WriteInfoDateLicense() {
		boolean iRead = false;
		boolean ret = false;

		try {
			// WriteDate runs only when no marker exists, so an existing start time is kept; ret is
			// true unless WriteDate throws.
			iRead = isWriteDate();
			if (iRead == true)
				WriteDate();
			ret = true;
		} catch (Exception exx) {
		}

		return ret;
	}

	public void WriteDate() {
		File f;
		f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		File[] subDirs = f.listFiles();
		int dem = 0;
		for (File aDir : subDirs) {
			if (aDir.isDirectory()) {
				FileIO.write(aDir.getAbsolutePath() + "/" + FileName, encrypt(String.valueOf(System.currentTimeMillis())));
				Log.d("save file", aDir.getAbsolutePath() + "***********");
				dem++;
				// dem reaches 3 after the third folder is written, so at most three folders get a
				// marker.
				if (dem > 2)
					break;
			}
		}
	}


	public boolean isWriteDate() {
		File f;
		try {
			f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			File[] subDirs = f.listFiles();
			for (File aDir : subDirs) {
				if (aDir.isDirectory()) {
					File datefile = new File(aDir, FileName);
					// An existing marker means a start time is already recorded; errors also give
					// false, so nothing is written.
					if (datefile.exists())
						return false;
				}
			}
			return true;
		} catch (Exception ex) {
			Log.e("kiem tra file ton tai", ex.toString());
		}
		return false;
	}

}
