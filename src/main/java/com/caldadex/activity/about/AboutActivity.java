/*
 * Shows a fixed informational screen: the constructor picks the layout resource, initView sets the
 * title text, and onCreate calls cancelFullProgressView once the base setup has returned.
 */
package com.caldadex.activity.about;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

public class AboutActivity extends BaseActivity{


    public AboutActivity() {
        super();
        activity_LayoutId = R.layout.activity_about;
    }
    @Override
    protected void initView() {
        super.initView();
        setTitleText("关于校妆网");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }



}
