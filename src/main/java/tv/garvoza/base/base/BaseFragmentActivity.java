package tv.garvoza.base.base;

/**
 * 与BaseActivity同一条继承链, 保留名字给子类使用
 */
public abstract class BaseFragmentActivity extends AppBaseActivity {
}
