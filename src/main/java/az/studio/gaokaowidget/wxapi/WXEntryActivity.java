/*
 * Declares no members, so every behavior comes from the inherited WXCallbackActivity.
 */
package az.studio.gaokaowidget.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
