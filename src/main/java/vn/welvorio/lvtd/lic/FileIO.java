package vn.welvorio.lvtd.lic;

import java.io.File;

public class FileIO {
	public static String getFileContents(File file) throws Exception { throw new UnsupportedOperationException("scaffold"); }
	public static void write(String path, String text) { throw new UnsupportedOperationException("scaffold"); }
}
