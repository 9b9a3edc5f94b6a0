/*
 * Shows one family member's details, taken from a serialized UserListBean in the launch bundle,
 * and lets the logged-in user change the name, role, enabled state and edit permission, transfer
 * the home or remove the member. initParams reads the bean, and initData loads the stored
 * LoginInfo before calling updateUI. updateUI looks at the login user's type and at whether the
 * member is the login user, then decides which controls show and sets isEnableModify. Clicks go
 * through viewClickEvent to confirmation dialogs, an edit dialog or the role popup, and then to
 * AoogeeApi calls. Successful member edits return the shared memberBean under KEY_RESULT_BEAN
 * through setResult and redraw the screen with updateUI.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.UpdateHomeMemberReqBean;
import com.norteren.org.http.response.GetHomeMemberListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FamilyMemberDetailActivity extends BaseSupportActivity {
    /**
     * Bundle key for the Serializable member bean that initParams reads at startup.
     */
    public static final String KEY_FAMILY_MEMBER_BEAN = "key_family_member_bean";
    /**
     * Key under which the result Intent carries memberBean back to the caller after a successful
     * enable, edit or kick.
     */
    public static final String KEY_RESULT_BEAN = "key_result_bean";
    MyActionBar myActionBar;

    TextView tvName;
    ImageView ivName;
    TextView tvAccount;
    TextView tvRole;
    ImageView ivArrow;

    QuickPopupWindow qpwRole;
    /**
     * Role codes offered in the role popup, filled by initRole; RoleAdapter shows each one as the
     * name from CommonToolUtils.getRoleName.
     */
    List<String> mList = new ArrayList<>();
    RoleAdapter roleAdapter;

    TextView tvSave;
    TextView tvTransfer;
    TextView tvForbid;
    TextView tvKick;

    /**
     * The member being shown. Edits change this object in place, and the same object is sent back
     * as the result extra, so the caller sees every field changed so far.
     */
    GetHomeMemberListResBean.UserListBean memberBean;

    LoginInfo loginInfo;
    /**
     * Set only by updateUI. It gates just the name dialog and the role popup in viewClickEvent;
     * the enable, transfer, kick and permission actions rely on their views being hidden instead.
     */
    boolean isEnableModify = false;
    LinearLayout llEnable;
    LinearLayout llEditPer;
    ImageView ivEnable;
    ImageView ivEditPer;

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // A missing extra leaves memberBean null, which initData catches before any view is
        // filled.
        memberBean = (GetHomeMemberListResBean.UserListBean) parms.getSerializable(KEY_FAMILY_MEMBER_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_member_detail;
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                finish();
            }
        });
        myActionBar.setTitle("成员详情");

        tvName = findView(R.id.tv_name);
        tvName.setOnClickListener(this);
        ivName = findView(R.id.iv_name);
        ivName.setOnClickListener(this);
        tvAccount = findView(R.id.tv_account);
        tvRole = findView(R.id.tv_role);
        tvRole.setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);
        tvTransfer = findView(R.id.tv_transfer);
        tvTransfer.setOnClickListener(this);
        tvForbid = findView(R.id.tv_forbid);
        tvForbid.setOnClickListener(this);
        tvKick = findView(R.id.tv_kick);
        tvKick.setOnClickListener(this);

        llEnable = findView(R.id.ll_enable);
        llEditPer = findView(R.id.ll_edit_per);

        ivEnable = findView(R.id.iv_enable);
        ivEnable.setOnClickListener(this);
        ivEditPer = findView(R.id.iv_edit_per);
        ivEditPer.setOnClickListener(this);

    }

    @Override
    public void initData() {

        // Must be loaded before updateUI, which reads the login user's type, login name and home
        // id from it.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);

        if (memberBean != null) {
            updateUI(memberBean);
        } else {
            BdToastUtil.show("数据出错");
            // The screen closes through delayFinish instead of drawing an empty member; initRole
            // below still runs.
            delayFinish();
        }

        initRole();
    }

    /**
     * Appends on every call; initData calls it once, so the popup lists exactly these three codes.
     */
    private void initRole() {
        mList.add("2");
        mList.add("3");
        mList.add("4");
    }

    /**
     * Chooses visibility from two facts: the login user's type and whether the member is the login
     * user. Example: a login user of type "1" viewing another member whose bindFlag is "1" sees
     * transfer, the enable row and kick, the forbid label reads 禁用该用户, and the switch shows on. A
     * login user of type "2" viewing someone else gets every action hidden and isEnableModify
     * false.
     */
    private void updateUI(GetHomeMemberListResBean.UserListBean bean) {
        tvName.setText(bean.getDisplayName());
        tvAccount.setText(bean.getUserid());
        tvRole.setText(CommonToolUtils.getRoleName(bean.getUserType()));

        // Only login user types "0" and "1" take this managing branch; any other value, including
        // null, falls to the else branch.
        if ("1".equals(loginInfo.getUserType()) || "0".equals(loginInfo.getUserType())) {
            // When viewing yourself, transfer, the enable row and kick are hidden, which leaves
            // the name and the permission switch.
            if (loginInfo.getLoginName().equals(bean.getUserid())) {
                tvTransfer.setVisibility(View.GONE);
                llEnable.setVisibility(View.GONE);
                tvKick.setVisibility(View.GONE);
                if ("1".equals(bean.getConfigFlag())) {
                    ivEditPer.setImageResource(R.mipmap.icon_switch_on_orange);
                } else {
                    ivEditPer.setImageResource(R.mipmap.icon_switch_off);
                }
            } else {
                ivArrow.setVisibility(View.VISIBLE);
                tvTransfer.setVisibility(View.VISIBLE);
                llEnable.setVisibility(View.VISIBLE);
                tvKick.setVisibility(View.VISIBLE);

                // The forbid label names the action the next tap performs: bindFlag "1" offers
                // disabling, and any other value offers enabling.
                if ("1".equals(bean.getBindFlag())) {
                    tvForbid.setText("禁用该用户");
                    ivEnable.setImageResource(R.mipmap.icon_switch_on_orange);
                } else {
                    tvForbid.setText("启用该用户");
                    ivEnable.setImageResource(R.mipmap.icon_switch_off);
                }
                if ("1".equals(bean.getConfigFlag())) {
                    ivEditPer.setImageResource(R.mipmap.icon_switch_on_orange);
                } else {
                    ivEditPer.setImageResource(R.mipmap.icon_switch_off);
                }
            }
            ivName.setVisibility(View.VISIBLE);
            llEditPer.setVisibility(View.VISIBLE);
            isEnableModify = true;
        } else {
            tvTransfer.setVisibility(View.GONE);
            llEnable.setVisibility(View.GONE);
            tvKick.setVisibility(View.GONE);
            llEditPer.setVisibility(View.GONE);
            if (loginInfo.getLoginName().equals(bean.getUserid())) {
                ivName.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.VISIBLE);
                isEnableModify = true;
            } else {
                ivName.setVisibility(View.GONE);
                ivArrow.setVisibility(View.GONE);
                isEnableModify = false;
            }
        }
        // Posted with no payload on every redraw, including after each successful update.
        EventBus.getDefault().post(new MessageEvent(4405, null));
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
            case R.id.iv_name:
                //修改名称
                if (isEnableModify) {
                    showDialogModifyName();
                }
                break;
            case R.id.iv_arrow:
            case R.id.tv_role:
                //显示spinner列表
                if (isEnableModify) {
                    // A member whose user type is "1" cannot have the role changed here, so the
                    // user gets the toast instead.
                    if (!"1".equals(memberBean.getUserType())) {
                        showUserRoleWindow();
                    } else {
                        BdToastUtil.show("主人修改角色需转移家庭");
                    }
                }
                break;
            case R.id.iv_enable:
            case R.id.tv_forbid:
                //启用禁用
                homeForbid();
                break;
            case R.id.tv_transfer:
                //转移
                homeTransfer();
                break;
            case R.id.tv_kick:
                //踢出
                String name = StringUtils.isEmpty(memberBean.getDisplayName()) ? memberBean.getUserid() : memberBean.getDisplayName();
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否踢出" + name, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        kickOutFromHome(memberBean.getUserid());
                        BdDialogUtil.cancel();
                    }
                });
                break;
            case R.id.iv_edit_per:
                //权限
                updateConfigFlag("0".equals(memberBean.getConfigFlag()));
                break;
        }
    }

    /**
     * After confirmation, sends the login user's home id and the member's id. On status "0" it
     * only posts MessageEvent 48; memberBean, the activity result and the screen stay as they
     * were. On failure it shows the server message.
     */
    private void homeTransfer() {
        String name = StringUtils.isEmpty(memberBean.getDisplayName()) ? memberBean.getUserid() : memberBean.getDisplayName();
        BdDialogUtil.textDialogBlack(mActivity, "提示", "是否将主人转让给" + name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AoogeeApi.getInstance().homeTransfer(mActivity, loginInfo.getHomeId(), memberBean.getUserid(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String requestApi, Object anyEntity) throws Exception {
                        EntityBase222 result = (EntityBase222) anyEntity;
                        if ("0".equals(result.getStatus())) {
                            EventBus.getDefault().post(new MessageEvent(48, null));
                        }
                    }

                    @Override
                    public void onFailure(String requestApi, Object anyEntity) {
                        EntityBase222 result = (EntityBase222) anyEntity;
                        BdToastUtil.show(result.getMsg());
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
                // The dialog closes as soon as the request starts, without waiting for the reply.
                BdDialogUtil.cancel();
            }
        });
    }

    private void homeForbid() {
        // Captured when the dialog is built, so the confirmed action matches the prompt text even
        // if memberBean changes meanwhile.
        final String isEnable = memberBean.getBindFlag();
        String string = "1".equals(isEnable) ? "禁用" : "启用";
        String name = StringUtils.isEmpty(memberBean.getDisplayName()) ? memberBean.getUserid() : memberBean.getDisplayName();
        BdDialogUtil.textDialogBlack(mActivity, "提示", "是否" + string + name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bindFlag "1" sends "0"; any other value sends "1", the same choice the prompt
                // text made.
                bindUnbindUser(memberBean.getUserid(), "1".equals(isEnable) ? "0" : "1");
                BdDialogUtil.cancel();
            }
        });
    }

    /**
     * userState is written to memberBean only on status "0", so a rejected request leaves bindFlag
     * and the switch unchanged.
     */
    private void bindUnbindUser(String userId, final String userState) {
        AoogeeApi.getInstance().enableHomeMember(mActivity, loginInfo.getHomeId(), userId, userState, new RequestCallBack() {
            @Override
            public void onSuccess(String requestApi, Object anyEntity) throws Exception {
                EntityBase222 result = (EntityBase222) anyEntity;
                if ("0".equals(result.getStatus())) {
                    BdToastUtil.show("操作成功");
                    memberBean.setBindFlag(userState);
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT_BEAN, memberBean);
                    setResult(Activity.RESULT_OK, intent);
                    updateUI(memberBean);
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String requestApi, Object anyEntity) {
                EntityBase222 result = (EntityBase222) anyEntity;
                BdToastUtil.show(result.getMsg());
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 发送请求 踢出成员
     */
    private void kickOutFromHome(String userId) {
        // Only the user id is sent, with no home id. On status "0" the caller gets result code -2
        // with memberBean, which differs from the RESULT_OK used by other edits. The screen stays
        // open and is redrawn.
        AoogeeApi.getInstance().kickFromHome(mActivity, userId, new RequestCallBack() {
            @Override
            public void onSuccess(String requestApi, Object anyEntity) throws Exception {
                EntityBase222 result = (EntityBase222) anyEntity;
                if ("0".equals(result.getStatus())) {
                    BdToastUtil.show("操作成功");
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT_BEAN, memberBean);
                    setResult(-2, intent);
                    updateUI(memberBean);
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String requestApi, Object anyEntity) {
                // Ignores the response entity and always shows this fixed message.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void showDialogModifyName() {
        // The field starts with the current label text. Empty input goes to onTextEmpty, and
        // onConfirm is not called.
        BdDialogUtil.createEditTextDialog(mActivity, "修改名称", "确定", "取消", "请填写名称", tvName.getText().toString(), new BdDialogUtil.EditTextListener() {
            @Override
            public void onConfirm(String editString) {
                // The label shows the new name at once, before the server replies.
                tvName.setText(editString);
                updateMemberName(editString);
            }

            @Override
            public void onTextEmpty() {
                BdToastUtil.show("请输入名称");
            }
        }).show();
    }

    private void showUserRoleWindow() {
        Activity activity = mActivity;
        // The popup is rebuilt on every open with a new RoleAdapter over the shared mList, so
        // qpwRole and roleAdapter always point to the latest popup.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_black_orange_border, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        recyclerView.setAdapter(roleAdapter = new RoleAdapter(R.layout.item_home_member_role, mList));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerViewItemLine itemDecoration = new RecyclerViewItemLine(activity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.divider_f2);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        roleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String role = (String) adapter.getItem(position);

                // The label must be set first, because updateMemberRole reads the code back from
                // it through getRoleIndex. For example, picking "3" shows getRoleName("3"), and
                // that name is turned back into the code sent to the server.
                tvRole.setText(CommonToolUtils.getRoleName(role));
                updateMemberRole();

                qpwRole.dismiss();
            }
        });
        qpwRole = new QuickPopupWindow.Builder(activity)
                .setView(contentView)
                .setWidthAndHeight(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .create();
        qpwRole.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹框消失
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // The arrow points up while the popup is open; onDismiss restores the down icon, including
        // after an item is picked.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        // The popup is anchored under the role label.
        qpwRole.showAsDropDown(findView(R.id.tv_role));
    }

    private void updateMemberName(String editString) {
        UpdateHomeMemberReqBean requestBean = new UpdateHomeMemberReqBean();
        requestBean.setName(editString);
        // memberBean takes the new name before the request is sent; the request bean carries only
        // the name, and updateMemberInfo adds the user id.
        memberBean.setDisplayName(editString);
        updateMemberInfo(requestBean);
    }

    private void updateMemberRole() {
        UpdateHomeMemberReqBean requestBean = new UpdateHomeMemberReqBean();
        requestBean.setUserType(CommonToolUtils.getRoleIndex(tvRole.getText().toString()));
        // The code stored in memberBean is the one derived from the label, so it matches what the
        // server receives.
        memberBean.setUserType(requestBean.getUserType());
        updateMemberInfo(requestBean);
    }

    private void updateConfigFlag(boolean canEdit) {
        UpdateHomeMemberReqBean requestBean = new UpdateHomeMemberReqBean();
        requestBean.setConfigFlag(canEdit ? "1" : "0");
        memberBean.setConfigFlag(requestBean.getConfigFlag());
        // When you edit your own permission, the stored LoginInfo is also updated and saved before
        // the request is sent.
        if (memberBean.getUserid().equals(loginInfo.getLoginName())) {
            loginInfo.setConfigFlag(requestBean.getConfigFlag());
            StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
        }
        updateMemberInfo(requestBean);
    }

    /**
     * Shared sender for name, role and permission edits. Each caller fills one field, and the
     * member's user id is added here. On status "0" it shows a toast, returns memberBean with
     * RESULT_OK and redraws; otherwise it shows the server message.
     */
    private void updateMemberInfo(UpdateHomeMemberReqBean requestBean) {
        requestBean.setUserId(memberBean.getUserid());
        AoogeeApi.getInstance().updateHomeMemberInfo(mActivity, requestBean, new RequestCallBack() {
            @Override
            public void onSuccess(String requestApi, Object anyEntity) throws Exception {
                EntityBase222 result = (EntityBase222) anyEntity;
                if ("0".equals(result.getStatus())) {
                    BdToastUtil.show("修改成功");
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT_BEAN, memberBean);
                    setResult(Activity.RESULT_OK, intent);
                    updateUI(memberBean);
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String requestApi, Object anyEntity) {
                EntityBase222 result = (EntityBase222) anyEntity;
                BdToastUtil.show(result.getMsg());
            }

            @Override
            public void onNetworkError() {
                // postRequestString reports a failed request here, never through onFailure
                BdToastUtil.show("修改失败");
            }
        });
    }

    /**
     * Binds each role code in mList to its display name in the item's tv view.
     */
    class RoleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public RoleAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final String item) {
            helper.setText(R.id.tv, CommonToolUtils.getRoleName(item));
        }
    }
}
