/*
 * Request callback for a save to the cloud. If the EntityBase222 reply has any status other than
 * "0", it shows a cloud-save failure toast. On success it shows a saved toast only when
 * CommonToolUtils.isBleConnect is false. Failures and network errors are ignored.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;

class DeviceInfoDetailActivity$71$1 implements RequestCallBack {
    final DeviceInfoDetailActivity$71 this$1;
    
    DeviceInfoDetailActivity$71$1(final DeviceInfoDetailActivity$71 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onSuccess(final String tag, final Object obj) throws Exception {
        final EntityBase222 entityBase = (EntityBase222) obj;
        if (!"0".equals(entityBase.getStatus())) {
            BdToastUtil.show("云端保存失败");
        } else {
            if (!CommonToolUtils.isBleConnect()) {
                BdToastUtil.show("保存成功");
            }
        }
    }
    
    @Override
    public void onFailure(final String tag, final Object obj) {
    }
    
    @Override
    public void onNetworkError() {
    }
}
