/*
 * Reads a whole file into a UTF-8 string, and overwrites a file with a string's UTF-8 bytes.
 */
package vn.welvorio.lvtd.lic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileIO {

	// doc noi dung file
	public static String getFileContents(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copying in 1024-byte chunks reads a file of any length without knowing its size first.
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	// ghi de noi dung file
	public static void write(String path, String text) {
		try {
			// FileOutputStream truncates an existing file, so older content longer than text does
			// not remain.
			FileOutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
