package vn.welvorio.lvtdtalkevc.activity;

import android.app.ActivityGroup;

import vn.welvorio.lvtd.App;

public class ShowDialogActivity extends ActivityGroup {
	protected boolean isshow = true;
	public void cancelShowDialog() { throw new UnsupportedOperationException("scaffold"); }
	public App getApp() { return (App) getApplication(); }
}
