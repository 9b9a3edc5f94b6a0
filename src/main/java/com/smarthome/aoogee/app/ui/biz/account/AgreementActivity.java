/*
 * Shows the service agreement and privacy policy text under an action bar, reading it from a text
 * file bundled in the app's assets. initView picks one of three asset files based on two flags on
 * Constant, then appends the file line by line to a TextView. The click and data hooks are left
 * empty.
 */
package com.smarthome.aoogee.app.ui.biz.account;

import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 服务协议
 */
public class AgreementActivity extends BaseActivity
{

    @Override
    public void viewClickEvent(View view)
    {

    }

    @Override
    public void initView()
    {
        ((MyActionBar) findView(R.id.myActionBar)).setTitle("用户协议和隐私政策");
        TextView txtContent = findView(R.id.tv_content);
        AssetManager asset_m=getAssets();
        try {
            // The default asset opens first, and each later check that holds replaces it. So when
            // hasLogo() is false, the without-logo file is used whatever isFiiree says.
            InputStream info_f=asset_m.open("service_rule.txt");
            if (!Constant.isFiiree) {
                info_f = asset_m.open("service_rule_aoogee.txt");
            }
            if (!Constant.hasLogo()) {
                info_f = asset_m.open("service_rule_without_logo.txt");
            }
            // The text is decoded explicitly as UTF-8 rather than with the platform default
            // charset.
            InputStreamReader inputStreamReader= new InputStreamReader(info_f, StandardCharsets.UTF_8);
            BufferedReader br=new BufferedReader(inputStreamReader);
            String line;

            // readLine strips line endings, so "\n" is added back after every line; a non-empty
            // file therefore always ends with a newline in the view.
            while((line = br.readLine())!= null) {
                txtContent.append(line);
                txtContent.append("\n");
            }
        }
        catch (FileNotFoundException e){
            // A missing or unreadable asset only prints a stack trace, and the view keeps whatever
            // lines were appended before the failure.
            e.printStackTrace();
        }
        catch (IOException io){
            io.printStackTrace();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_notice_text;
    }

    @Override
    public void initData()
    {

    }

}
