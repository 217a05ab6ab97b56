package vn.welvorio.lvtdtalkevc.model;

import android.text.method.LinkMovementMethod;

public class LinkTouchMovementMethod extends LinkMovementMethod {
}
