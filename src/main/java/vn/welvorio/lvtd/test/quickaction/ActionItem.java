package vn.welvorio.lvtd.test.quickaction;

public class ActionItem {
	public ActionItem(int actionId, String title) { }
}
