package vn.welvorio.lvtd.lic;

import android.app.Activity;
import android.content.Context;

public class License {
	public static final int REG_SUCCESSFUL = 0;
	public static final int REG_EXPIRED = 1;
	public static final int REG_INVALID = 2;
	public License(Context context) { }
	public String getImei() { throw new UnsupportedOperationException("scaffold"); }
	public int checkLicense(String key) { throw new UnsupportedOperationException("scaffold"); }
	public String get_date_expride(String key) { throw new UnsupportedOperationException("scaffold"); }
	public void checkLicenseOnline(String key, Activity activity) { throw new UnsupportedOperationException("scaffold"); }
}
