/*
 * Shows the about screen: the title label, the app name followed by the version name from
 * UpdateManager, and an agreement row whose tap starts AgreementActivity.
 */
package az.studio.gaokaowidget.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import az.studio.gaokaowidget.Base.BaseActivity;
import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.utils.UpdateManager;

/**
 * The app and its version; the agreement row opens AgreementActivity.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.aboutLabel));
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + " " + UpdateManager.getVersionName());
        findViewById(R.id.agreement).setOnClickListener(this);
    }

    @Override
    public void initDatas() {

    }

    /**
     * Only the agreement view is given this listener, so every click that reaches here opens the
     * agreement.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, AgreementActivity.class));
    }
}
