/*
 * Adds nothing; WeChat sign-in callback handling is entirely inherited.
 */
package uni.UNI8A57EF0.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
