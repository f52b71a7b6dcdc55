/*
 * Holds the app-wide constant listing which share platforms the share board offers, in this order.
 */
package az.studio.gaokaowidget.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class Constants {

    /**
     * The platforms of the share board.
     */
    public static final SHARE_MEDIA[] DISPLAY_LIST = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
}
