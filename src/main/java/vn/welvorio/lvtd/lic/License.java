package vn.welvorio.lvtd.lic;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtdtalkevkfull.R;

public class License {
	public static final int REG_SUCCESSFUL = 0;
	public static final int REG_EXPIRED = 1;
	public static final int REG_INVALID = 2;

	// may chu kiem tra ban quyen: tra loi "1" (ma dung cho may nay) hoac "0" (tu choi)
	public static final String LICENSE_URL = "http://license.example/mobile/license/check.php";

	private static final String PRODUCT = "TDMAEVC";

	private Context mContext;

	public License(Context context) {
		mContext = context;
	}

	// ma so thiet bi
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	// ma dang ky co dang <crc> (vo thoi han) hoac <crc>-<so ngay>,
	// crc tinh tu ma san pham, imei cua may va so ngay
	// tra ve so ngay (0: vo thoi han), -1 neu ma khong hop le cho may nay
	private int getDays(String key) {
		if (key == null)
			return -1;
		String[] parts = key.trim().split("-");
		int days = 0;
		if (parts.length == 0 || parts.length > 2)
			return -1;
		if (parts.length == 2) {
			try {
				days = Integer.parseInt(parts[1]);
			} catch (NumberFormatException e) {
				return -1;
			}
			if (days <= 0)
				return -1;
		}
		String crc = Integer.toHexString(CRC32.crc32_sz(PRODUCT + getImei() + "#" + days));
		if (!crc.equalsIgnoreCase(parts[0]))
			return -1;
		return days;
	}

	public int checkLicense(String key) {
		int days = getDays(key);
		if (days < 0)
			return REG_INVALID;
		if (days == 0)
			return REG_SUCCESSFUL;
		// so ngay tinh tu lan kiem tra dau tien
		App app = (App) mContext.getApplicationContext();
		CheckDate checkDate = new CheckDate(mContext);
		if (app.IsFirstTimeCheckLicense.getValue()) {
			if (checkDate.WriteInfoDateLicense())
				app.IsFirstTimeCheckLicense.setValue(false);
		}
		if (checkDate.get_RemainingDays(days) <= 0)
			return REG_EXPIRED;
		return REG_SUCCESSFUL;
	}

	// so ngay con lai cua ma
	public String get_date_expride(String key) {
		int days = getDays(key);
		if (days == 0)
			return mContext.getString(R.string.license_vothoihan);
		return new CheckDate(mContext).get_RemainingDays(days) + " " + mContext.getString(R.string.days);
	}

	// hoi may chu ban quyen, may chu tu choi -> xoa ma dang ky
	public void checkLicenseOnline(final String key, final Activity activity) {
		final String imei = getImei();
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					URL u = new URL(LICENSE_URL + "?key=" + URLEncoder.encode(key, "UTF-8") + "&imei=" + URLEncoder.encode(imei, "UTF-8"));
					URLConnection c = u.openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
					String answer = in.readLine();
					in.close();
					if (answer != null && answer.trim().equals("0")) {
						((App) activity.getApplication()).OptionLicense.setValue("");
					}
				} catch (Exception e) {
					Log.e("checkLicenseOnline", e.toString());
				}
			}
		};
		t.start();
	}
}
