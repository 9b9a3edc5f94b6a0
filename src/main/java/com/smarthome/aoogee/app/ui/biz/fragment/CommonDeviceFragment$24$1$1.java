/*
 * Handles the server reply to a linkage deletion request. On status "0" it removes the linkage
 * from the fragment's list, saves the shorter list through StoreAppMember and refreshes the
 * linkage adapter; on any other status it toasts the server's message. Each of the three callbacks
 * first dismisses the progress dialog that CommonDeviceFragment$24$1 opened.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.LinkageList;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;

    class CommonDeviceFragment$24$1$1 implements RequestCallBack {
        final CommonDeviceFragment$24$1 this$2;

        CommonDeviceFragment$24$1$1(CommonDeviceFragment$24$1 this$2) {
            this.this$2 = this$2;
        }

        public void onSuccess(String url, Object object) throws Exception {
            BdProgressDialog.dismiss();
            // The cast assumes the reply object is an EntityBase222; any other type throws
            // ClassCastException.
            EntityBase222 entityBase = (EntityBase222) object;
            // Comparing from the literal side keeps a null status from throwing; a null status
            // falls through to the message toast.
            if ("0".equals(entityBase.getStatus())) {
                // remove matches by equals. If the bean is no longer in the list, the unchanged
                // list is still saved and redrawn.
                this.this$2.this$1.this$0.mSetLinkageResultBeanList.remove(this.this$2.val$linkageBean);
                LinkageList linkageList = new LinkageList(this.this$2.this$1.this$0.mSetLinkageResultBeanList);
                StoreAppMember.getInstance().setLinkage(linkageList, this.this$2.this$1.this$0.mActivity);
                this.this$2.this$1.this$0.mAdapter_linkage.notifyDataSetChanged();
                return;
            }
            BdToastUtil.show(entityBase.getMsg());
        }

        public void onFailure(String url, Object object) {
            BdProgressDialog.dismiss();
            BdToastUtil.show("删除失败，请重试");
        }

        public void onNetworkError() {
            BdProgressDialog.dismiss();
            BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
        }
    }
