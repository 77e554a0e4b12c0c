/*
 * Activity that takes all its WeChat callback handling from Umeng's WXCallbackActivity, adding
 * nothing.
 */
package com.mirobex.kuaida.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
