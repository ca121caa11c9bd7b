/*
 * Shows the registration agreement screen: the constructor sets the layout resource, initView puts
 * the title on it, and onCreate calls cancelFullProgressView after the base class has finished its
 * setup.
 */
package com.caldadex.activity.about;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

public class RegisterTreatyActivity extends BaseActivity{


    public RegisterTreatyActivity() {
        super();
        activity_LayoutId = R.layout.activity_register_treaty;
    }
    @Override
    protected void initView() {
        super.initView();
        setTitleText("注册协议");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }


}
