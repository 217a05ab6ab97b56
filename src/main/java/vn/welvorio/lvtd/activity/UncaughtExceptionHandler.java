package vn.welvorio.lvtd.activity;

import android.app.Activity;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	public UncaughtExceptionHandler(Activity activity) { }
	public void uncaughtException(Thread t, Throwable e) { throw new UnsupportedOperationException("scaffold"); }
}
