/*
 * Shows the privacy agreement screen: the constructor selects its layout, initView sets the title,
 * and onCreate calls cancelFullProgressView after base setup.
 */
package com.caldadex.activity.about;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

public class YinsiActivity extends BaseActivity{


    public YinsiActivity() {
        super();
        activity_LayoutId = R.layout.activity_yinsi;
    }
    @Override
    protected void initView() {
        super.initView();
        setTitleText("隐私协议");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }


}
