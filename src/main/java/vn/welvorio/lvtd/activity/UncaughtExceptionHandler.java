/*
 * The earlier default handler is captured when the constructor runs, not when an exception
 * arrives. Log lines are tagged with the simple class name of the activity given to the
 * constructor.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.util.Log;

// ghi log loi chua bat, roi chuyen cho handler cai truoc do
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final String mTag;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public UncaughtExceptionHandler(Activity activity) {
		mTag = activity.getClass().getSimpleName();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread t, Throwable e) {
		Log.e(mTag, Log.getStackTraceString(e));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(t, e);
		}
	}
}
