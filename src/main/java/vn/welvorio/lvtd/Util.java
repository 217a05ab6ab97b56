package vn.welvorio.lvtd;

import vn.welvorio.lvtd.engine.VieUtil;

public class Util {

	/**
	 * Ky tu co phai chu Han (CJK ideograph) khong
	 */
	public static boolean ischinese(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	/**
	 * Dang khong dau ma cot raw_word luu
	 */
	public static String rawString(String s) {
		return VieUtil.RemoveAccent(s);
	}

	/**
	 * Ghep nguyen am va dau thanh di sau no thanh mot ky tu
	 */
	public static String convertTone2bytesTo1byte(String s) {
		return VieUtil.ConvertFrom1258(s);
	}

	/**
	 * Giai ma du lieu mot muc tu
	 */
	public static byte[] decrypt(byte[] data) throws Exception {
		byte[] out = vn.welvorio.lvtdtalkevc.util.Util.decrypt(data);
		if (out == null) {
			throw new Exception("decrypt failed");
		}
		return out;
	}

	/**
	 * Du lieu khong ma hoa: giu nguyen
	 */
	public static byte[] decrypt2(byte[] data) {
		return data;
	}
}
