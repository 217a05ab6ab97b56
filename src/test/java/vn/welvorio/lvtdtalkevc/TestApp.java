package vn.welvorio.lvtdtalkevc;

import vn.welvorio.Host;

/** Robolectric's test application: the host readies the phone before the app starts. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Host.phone(this);
        super.onCreate();
    }
}
