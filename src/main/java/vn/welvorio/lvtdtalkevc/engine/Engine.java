package vn.welvorio.lvtdtalkevc.engine;

import android.database.Cursor;

public class Engine {
	public void Open() { throw new UnsupportedOperationException("scaffold"); }
	public void Close() { throw new UnsupportedOperationException("scaffold"); }
	public Cursor GetTalk(int group) { throw new UnsupportedOperationException("scaffold"); }
	public Cursor GetAllLessionByTalk(int talkId) { throw new UnsupportedOperationException("scaffold"); }
	public Cursor GetDetailByIdLession(int titleId) { throw new UnsupportedOperationException("scaffold"); }
}
