/*
 * Shows the about screen under a custom title bar: the return icon finishes the activity, the
 * title and version label are filled in, and tapping the phone label starts a call to whatever
 * text that label holds.
 */
package com.ralledor.android56.cust;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.android56.MyContext;

public class AboutUsActivity extends Activity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView, and the title layout
        // can only be set after it, so these three calls keep this order.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.activity_about_us);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lb_titlebar_common);

        // 处理返回按钮事件
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_common_return);
        OnClickListener returnClickListener = new OnClickListener() {
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        };
        ivReturn.setOnClickListener(returnClickListener);
          
        // 设置标题栏文字
        TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
        tvTitle.setText("关于我们");
        
        // 设置版本号
        TextView app_version_num = (TextView) findViewById(R.id.app_versions_num);
        app_version_num.setText("版本号:" + MyContext.APP_VERSION);
        
        final TextView company_phone = (TextView) findViewById(R.id.company_phone);
        company_phone.setText("400-000-0000");
        OnClickListener companyPhoneClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once without showing a dialer and needs the CALL_PHONE
                // permission; the number is read from the label at tap time, so changing its text
                // changes the number dialed.
                Intent intent = new Intent(Intent.ACTION_CALL,  
                        Uri.parse("tel:" + company_phone.getText()));  
                startActivity(intent); 
            }
        };
        company_phone.setOnClickListener(companyPhoneClickListener);
        
    }
}
