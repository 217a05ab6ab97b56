package vn.welvorio.lvtd.activity;

public class SearchActivity extends BaseActivity {
}
