/*
 * Shows the about screen with a version label, an agreement link, an update check and a
 * customer-service call. initView wires each row and, when Constant.hasLogo() is false, hides the
 * phone row and swaps in a neutral logo and app name. The update row calls checkVersion, which
 * asks the server for version data and opens UpdateAppDialogActivity with a download URL and a
 * force flag. The phone row goes through callCustomerService, which asks for the call permission
 * with PermissionX before dialing. onRequestPermissionsResult handles its own request code by
 * either dialing or copying the number.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norteren.org.testbean.VersionResultBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.abase.EntityBase;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.UpdateAppDialogActivity;
import com.smarthome.aoogee.app.ui.biz.account.AgreementActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.List;

/**
 * 关于我们
 */
public class AboutFragment extends BaseSupportBackFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_about;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {

        TextView tv_version = findView(R.id.tv_version);
        // The version name is shown with a "V" in front, so a version name of 2.3.1 appears as
        // V2.3.1 after the label.
        tv_version.setText("当前版本：V" + CommonToolUtils.getVersionName(mActivity));

        LinearLayout view_agreement = findView(R.id.view_agreement);
        view_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AgreementActivity.class);
            }
        });

        findView(R.id.view_updateVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server check runs only for builds that have a logo and are not app-store
                // builds; every other build just shows an up-to-date toast and makes no network
                // call.
                if (Constant.hasLogo() && !Constant.isAppStore) {
                    checkVersion();
                } else {
                    BdToastUtil.show("当前已是最新");
                }
            }
        });

        LinearLayout view_phone = findView(R.id.view_phone);
        view_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callCustomerService();
            }
        });

        // Branding is changed after the listeners are attached; a GONE row takes no taps, so its
        // listener never fires.
        if (!Constant.hasLogo()) {
            view_phone.setVisibility(View.GONE);
            ImageView iv_logo = findView(R.id.iv_logo);
            iv_logo.setImageResource(R.mipmap.icon_smart_home_neutral);
            TextView tv_app_name = findView(R.id.tv_app_name);
            tv_app_name.setText(R.string.app_name_no_logo);
        }
    }

    @Override
    public void viewClickEvent(View view) {
    }

    private void callCustomerService() {
        // The reason dialog is shown before the system prompt. If every permission is granted, the
        // number is dialed directly with ACTION_CALL. Otherwise a dialog explains why the
        // permission is needed, and its button closes the dialog and calls this method again, so
        // the request repeats each time the user presses that button.
        PermissionX.init(this)
                .permissions(AppConfig.PermissionArr.CALL)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "拨打电话，需要允许电话权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                            startActivity(intent);
                        } else {
                            BdDialogUtil.textDialogBlack(mActivity, "拨打电话，需要允许电话权限。如需使用该功能，请允许该权限。", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BdDialogUtil.cancel();
                                    callCustomerService();
                                }
                            });
                        }
                    }
                });
    }

    private void checkVersion() {
        AoogeeApi.getInstance().checkVersion(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) {
                VersionResultBean versionResultBean = (VersionResultBean) object;
                Intent updateIntent = new Intent(mActivity, UpdateAppDialogActivity.class);
                // The download URL is built from the base server address, the software path, the
                // app type and the user token as session id; a version is added only if the server
                // lists one.
                String baseUrl = AoogeeApi.getInstance().getBaseServer(mActivity) + "/app/file/getAppSoftware" + "?appType=Android_Fiiree&__sid=" + StoreAppMember.getInstance().getUserToken(mActivity);
                if (versionResultBean != null) {
                    if (versionResultBean.getNewVersions() != null) {
                        // split always returns at least one element, and the first entry is taken
                        // as the newest version. For "2.4,2.3" the URL gets &version=2.4 and
                        // key_version is 2.4.
                        String[] newVersions = versionResultBean.getNewVersions().split(",");
                        if (newVersions.length > 0) {
                            String newVersion = newVersions[0];//最新版本号
                            baseUrl = baseUrl + "&version=" + newVersion;
                            updateIntent.putExtra("key_url", baseUrl);
                            updateIntent.putExtra("key_version", newVersion);
                        }
                    }

                    // An upgrade value of "0" only shows a toast, "1" opens the update screen as
                    // optional and "2" opens it as forced; null or any other value does nothing.
                    // If getNewVersions was null, the screen still opens, but without key_url or
                    // key_version.
                    if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("0")) {
                        BdToastUtil.show("暂无可更新版本");
                    }
                    if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("1")) {
                        updateIntent.putExtra("key_is_force", false);
                        startActivity(updateIntent);
                    }
                    if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("2")) {
                        updateIntent.putExtra("key_is_force", true);
                        startActivity(updateIntent);
                    }
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                // Both failure paths dismiss the progress dialog before showing a message; the
                // failure path casts the object to EntityBase to read its text.
                BdProgressDialog.dismiss();
                BdToastUtil.show(((EntityBase) object).getMessage());
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    private final int CODE_REQUEST_CALL = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_CALL:
                // For CODE_REQUEST_CALL, only the first entry of grantResults decides the outcome:
                // granted dials the number, and denied copies it to the clipboard and shows a
                // toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                    startActivity(intent);
                } else {
                    ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, "4000000000"));
                    BdToastUtil.show("电话已复制");
                }
                break;
        }
    }
}
