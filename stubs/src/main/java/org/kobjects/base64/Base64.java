/*
 * Stand-in for the kobjects Base64 codec that the app's licence code uses; no registry here serves it.
 * It hands on to the JDK's java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
