package az.studio.gaokaowidget.Base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Sets the screen's layout, binds its views with ButterKnife, then calls initView and initDatas.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
        initDatas();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initDatas();
}
