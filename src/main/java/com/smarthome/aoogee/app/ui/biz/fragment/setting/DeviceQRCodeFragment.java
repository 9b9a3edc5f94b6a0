/*
 * Shows a QR code built from the getInfoAes string of the stored login info. All the work happens
 * in initView. With no stored login info it calls showNoGateway and leaves the image empty;
 * otherwise it encodes the string with a size of 600 and shows the result.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.norteren.org.http.response.LoginInfo;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.zxing.encoding.EncodingHandler;

public class DeviceQRCodeFragment extends BaseSupportBackFragment {

    private ImageView mIv_qr_code;

    @Override
    public void initView(View view) {
        mIv_qr_code = findView(R.id.iv_qr_code);

        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // A null login info returns early, so no encoding is attempted.
        if(loginInfo == null) {
            MyApplication.getInstance().showNoGateway();

            return;
        }
        String content = loginInfo.getInfoAes();
        try {
            Bitmap mBitmap = EncodingHandler.createQRCode(content, 600);
            mIv_qr_code.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_device_qr_code;
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
        }
    }
}
