package vn.welvorio.lvtdtalkevc.model;

/**
 * Mot cau trong bai: cac lua chon cua cau va lua chon dang hien
 */
public class Cau {
	private int index;
	private String[] items;
	private int posItem;

	public Cau(int index, String[] items, int posItem) {
		this.index = index;
		this.items = items;
		this.posItem = posItem;
	}

	public void setposItem(int posItem) {
		this.posItem = posItem;
	}

	public int getposItem() {
		return posItem;
	}
}
