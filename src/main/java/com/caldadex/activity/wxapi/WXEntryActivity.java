package com.caldadex.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
  *微信请求处理回调类
 *
 */
public class WXEntryActivity extends WXCallbackActivity
{

}
