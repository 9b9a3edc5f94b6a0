/*
 * Creates a family home from a required name and an optional description. initData loads the login
 * info. The header's save text validates the name and calls createHome. A status of "0" hands a
 * home-list bean back to the caller under key_family_bean with RESULT_OK before the screen closes.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norteren.org.http.response.CreateHomeResBean;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

/**
 * @describe：家庭列表 - 创建家庭
 *
 */

public class FamilyCreateActivity extends BaseSupportActivity {

    //布局
    TextView tvTitle, tvRight;
    EditText etFamilyName, etFamilyDesc;
    //接口
    LoginInfo loginInfo;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_create;
    }

    @Override
    public void initView() {
        // The back arrow finishes without setting a result, so the caller receives RESULT_CANCELED
        // and no bean.
        View backArea = findView(R.id.img_back);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("创建家庭");
        tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        tvRight.setTextColor(getResources().getColor(R.color.color_ff510d));
        // The save text uses this activity as its click listener, so taps arrive in
        // viewClickEvent.
        tvRight.setOnClickListener(this);
        etFamilyName = findView(R.id.et_family_name);
        etFamilyDesc = (EditText) findView(R.id.et_family_desc);
    }

    @Override
    public void initData() {
        // Read before any save so the success callback can copy the user type into the returned
        // bean.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                String familyName = etFamilyName.getText().toString();
                String familyDesc = etFamilyDesc.getText().toString();
                // Only the name is required; an empty description is sent as an empty string.
                if(StringUtils.isEmpty(familyName)){
                    BdToastUtil.show("请填写家庭名称");
                    return;
                }
                // The loading indicator started here is dismissed first thing in onSuccess.
                showLoading(30);
                createHome(familyName,familyDesc);
                break;
        }
    }

    //http
    private void createHome(final String familyName, String familyDesc){
        AoogeeApi.getInstance().createHome(mActivity, familyName, familyDesc, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                loadingDismiss();
                CreateHomeResBean bean = (CreateHomeResBean) obj;
                if("0".equals(bean.getStatus())){
                    BdToastUtil.show("创建家庭成功！");
                    // The bean is built locally from the returned homeId, the name that was typed
                    // and the logged-in user's type. This gives the caller a usable list entry
                    // without fetching the home list again.
                    GetHomeListResBean.HomeListBean homeListBean = new GetHomeListResBean.HomeListBean();
                    homeListBean.setHomeId(bean.getHomeId());
                    homeListBean.setHomeName(familyName);
                    homeListBean.setUserType(loginInfo.getUserType());

                    Intent intent = new Intent();
                    intent.putExtra("key_family_bean",homeListBean);
                    setResult(RESULT_OK,intent);
                    // setResult runs before the delayed finish, so the intent is already in place
                    // when the activity closes.
                    delayFinish(500);
                }else {
                    // Any status other than "0" shows the server's own message and keeps the
                    // screen open for another try.
                    BdToastUtil.show(bean.getMsg());
                }
            }
            @Override
            public void onFailure(String code, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }
            @Override
            public void onNetworkError() {

            }
        });
    }
}
