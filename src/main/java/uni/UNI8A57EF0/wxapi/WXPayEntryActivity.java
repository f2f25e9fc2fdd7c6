/*
 * Adds nothing; WeChat payment result handling is entirely inherited.
 */
package uni.UNI8A57EF0.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
