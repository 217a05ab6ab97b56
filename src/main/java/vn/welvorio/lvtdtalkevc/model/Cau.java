package vn.welvorio.lvtdtalkevc.model;

public class Cau {
	public Cau(int index, String[] items, int posItem) { }
	public void setposItem(int posItem) { throw new UnsupportedOperationException("scaffold"); }
	public int getposItem() { throw new UnsupportedOperationException("scaffold"); }
}
