package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) { throw new UnsupportedOperationException("scaffold"); }
	public static byte[] decode(String data) { throw new UnsupportedOperationException("scaffold"); }
}
