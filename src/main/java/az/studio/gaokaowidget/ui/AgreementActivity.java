/*
 * Activity that only inflates the agreement layout; its view and data setup hooks are left empty.
 */
package az.studio.gaokaowidget.ui;

import az.studio.gaokaowidget.Base.BaseActivity;
import az.studio.gaokaowidget.R;

public class AgreementActivity extends BaseActivity {



    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initDatas() {

    }



}
