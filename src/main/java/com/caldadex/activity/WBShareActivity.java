/*
 * Adds nothing to WBShareCallBackActivity; all behavior comes from that parent class.
 */
package com.caldadex.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
