package vn.welvorio.lvtd.activity;

public class DetailsActivity extends BaseActivity {
}
