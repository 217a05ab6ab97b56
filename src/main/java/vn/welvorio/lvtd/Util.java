package vn.welvorio.lvtd;

public class Util {
	public static boolean ischinese(char c) { throw new UnsupportedOperationException("scaffold"); }
	public static String rawString(String s) { throw new UnsupportedOperationException("scaffold"); }
	public static String convertTone2bytesTo1byte(String s) { throw new UnsupportedOperationException("scaffold"); }
	public static byte[] decrypt(byte[] data) throws Exception { throw new UnsupportedOperationException("scaffold"); }
	public static byte[] decrypt2(byte[] data) { throw new UnsupportedOperationException("scaffold"); }
}
