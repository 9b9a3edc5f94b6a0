/*
 * Shows one home's settings screen: the home name and id, its member list, and actions to rename
 * the home, invite a member, leave or dissolve the home, and manage each member. initParams reads
 * the home bean from the launch bundle, initView wires the views, and initData loads the login
 * info, decides from user type "1" whether the viewer is the master, and fetches the members. The
 * fetched members fill mList, which MemberAdapter draws as rows with a swipe menu for transfer,
 * enable/disable and kick. Each successful member action edits mList in place and then notifies
 * the adapter, and changes made on the member detail screen come back through onActivityResult.
 * Changes to the home as a whole are posted as MessageEvent codes on the default EventBus.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.dialog.listener.OnBtnClickL;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.GetHomeMemberListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FamilyDetailActivity extends BaseSupportActivity {


    /**
     * Bundle key under which the caller passes the serialized home bean that initParams reads.
     */
    public static final String KEY_FAMILY_BEAN = "key_family_bean";
    public static final String KEY_FAMILY_NAME = "key_family_name";
    /**
     * Request code for the member detail screen; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int REQUEST_CODE_DETAIL = 101;
    /**
     * Equals -2, so it is distinct from Activity.RESULT_OK (-1) and RESULT_CANCELED (0); a result
     * with this code makes onActivityResult remove the returned member from the list.
     */
    public static final int RESULT_CODE_KICK = -0x02;
    TextView tvTitle;
    TextView tvHomeId;
    RecyclerView recyclerView;
    TextView tvExit;
    LinearLayout llProjectSetting;
    LinearLayout llProjectLogoSet;
    LoginInfo loginInfo;
    /**
     * Backing rows for the member list; filled once by getHomeMemberList and then changed in place
     * by the kick, enable/disable and detail-result handlers, each followed by an adapter notify.
     */
    List<GetHomeMemberListResBean.UserListBean> mList = new ArrayList<>();
    MemberAdapter mAdapter;
    GetHomeListResBean.HomeListBean homeBean;

    /**
     * Set in initData from the login user type; it decides list sorting versus filtering, whether
     * rows can swipe, the exit button label, and which exit flow runs.
     */
    boolean isMaster = false;
    TextView tvHomeName;
    String familyName;

    /**
     * Pulls the home bean out of the launch bundle; if it is absent, familyName stays null and
     * initData later shows a toast and finishes the screen.
     */
    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        homeBean = (GetHomeListResBean.HomeListBean) parms.getSerializable(KEY_FAMILY_BEAN);
        if (homeBean != null) {
            familyName = homeBean.getHomeName();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_detail;
    }

    @Override
    public void initView() {
        // Lets the system dim whatever is behind this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("家庭设置");
        tvHomeName = findView(R.id.tv_home_name);
        tvHomeName.setText(familyName);
        // The home name and home id views, the add, exit and project buttons all route their
        // clicks to viewClickEvent.
        tvHomeName.setOnClickListener(this);
        tvHomeId = findViewById(R.id.tv_home_id);
        tvHomeId.setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        findView(R.id.tv_add).setOnClickListener(this);
        tvExit = findView(R.id.tv_exit);
        tvExit.setOnClickListener(this);

        findView(R.id.tv_project_setting).setOnClickListener(this);
        llProjectSetting = findView(R.id.ll_project_setting);
        llProjectLogoSet = findView(R.id.ll_project_logo);

        findView(R.id.tv_project_logo).setOnClickListener(this);

    }

    /**
     * Must run after initView, because it writes into tvHomeId, tvExit and the project rows that
     * initView looked up.
     */
    @Override
    public void initData() {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // The displayed id comes from the stored login info, not from homeBean, and the copy
        // action in viewClickEvent uses the same source.
        tvHomeId.setText(loginInfo.getHomeId());
        // The string "1" as user type marks the master; the same value is treated as the master
        // role in MemberAdapter.convert.
        isMaster = "1".equals(loginInfo.getUserType());

        if (homeBean != null) {
            getHomeMemberList(homeBean.getHomeId());
        } else {
            BdToastUtil.show("家庭信息不存在");
            delayFinish();
        }

        // Without edit permission both project rows are hidden; with it, the settings row shows
        // and the logo row shows only when Constant.isAppStore is false.
        boolean accountHasEditPer = CommonToolUtils.getAccountHasEditPer(this);
        if (accountHasEditPer) {
            llProjectSetting.setVisibility(View.VISIBLE);
            llProjectLogoSet.setVisibility(Constant.isAppStore ? View.GONE : View.VISIBLE);
        } else {
            llProjectSetting.setVisibility(View.GONE);
            llProjectLogoSet.setVisibility(View.GONE);
        }
        if (isMaster) {
            tvExit.setText("解散家庭");
        } else {
            tvExit.setText("离开家庭");
        }


    }

    /**
     * 获取家庭成员列表
     *
     * @param homeId
     */
    private void getHomeMemberList(String homeId) {
        // The loading indicator is dismissed on success, failure and network error alike; when the
        // status is not "0" nothing is shown and no adapter is created.
        showLoading();
        AoogeeApi.getInstance().getHomeMemberList(mActivity, homeId, new RequestCallBack() {
            @Override
            public void onSuccess(String results, Object object) throws Exception {
                loadingDismiss();
                GetHomeMemberListResBean resultBean = (GetHomeMemberListResBean) object;
                if ("0".equals(resultBean.getStatus())) {
                    // A master sees every member, while other users see only members whose
                    // bindFlag is "1".
                    if (isMaster) {
                        mList.addAll(resultBean.getUserList());
                        // Sorts by bindFlag in descending order, putting enabled members first.
                        // For flags "0" and "1", compare returns 1 - 0 = 1 for the "0" row, so it
                        // moves after the "1" row. Collections.sort is stable, so members with
                        // equal flags keep their server order.
                        Collections.sort(mList, new Comparator<GetHomeMemberListResBean.UserListBean>() {
                            @Override
                            public int compare(GetHomeMemberListResBean.UserListBean o1, GetHomeMemberListResBean.UserListBean o2) {
                                int o1Flag = Integer.parseInt(o1.getBindFlag());
                                int o2Flag = Integer.parseInt(o2.getBindFlag());
                                return o2Flag - o1Flag;
                            }
                        });

                    } else {
                        // The list is filtered here rather than sorted, so disabled members never
                        // reach a non-master's list.
                        for (int i = 0; i < resultBean.getUserList().size(); i++) {
                            if ("1".equals(resultBean.getUserList().get(i).getBindFlag())) {
                                mList.add(resultBean.getUserList().get(i));
                            }
                        }
                    }
                    // The adapter is built only after mList is filled, so later handlers that use
                    // mAdapter depend on this fetch having succeeded.
                    initAdapter();
                }
            }

            @Override
            public void onFailure(String results, Object object) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }


    /**
     * Creates the adapter over mList and attaches the two click listeners. A tap on a row and a
     * tap on its ll_content child both open the member detail screen for a result.
     */
    private void initAdapter() {
        mAdapter = new MemberAdapter(R.layout.item_member_family, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The tap goes ahead only when fastClick() returns true; otherwise it is dropped.
                if (!fastClick()) {
                    return;
                }
                GetHomeMemberListResBean.UserListBean userBean = (GetHomeMemberListResBean.UserListBean) adapter.getItem(position);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("key_family_member_bean", userBean);
                // The member bean travels under "key_family_member_bean", and REQUEST_CODE_DETAIL
                // lets onActivityResult pick out the reply.
                startActivityForResult(FamilyMemberDetailActivity.class, mBundle, REQUEST_CODE_DETAIL);
            }
        });
        // Only these child ids raise onItemChildClick; tv_none has no case in the switch, so
        // tapping it only closes the swipe menu.
        mAdapter.addChildClickViewIds(R.id.tv_transfer, R.id.tv_forbid, R.id.tv_kick, R.id.tv_none, R.id.ll_content);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (!fastClick()) {
                    return;
                }
                GetHomeMemberListResBean.UserListBean userBean = (GetHomeMemberListResBean.UserListBean) adapter.getItem(position);

                switch (view.getId()) {
                    case R.id.tv_kick://踢出家庭
                        kickOutFromHome(userBean.getUserid());
                        break;
                    case R.id.tv_transfer://家庭转让
                        homeTransfer(userBean);
                        break;
                    case R.id.tv_forbid://禁用或启用
                        homeForbid(userBean);
                        break;


                    case R.id.ll_content://点击整体，进入成员详情
                        GetHomeMemberListResBean.UserListBean userBean1 = (GetHomeMemberListResBean.UserListBean) adapter.getItem(position);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("key_family_member_bean", userBean1);
                        startActivityForResult(FamilyMemberDetailActivity.class, mBundle, REQUEST_CODE_DETAIL);
                        break;
                }
                // After any handled child click, the row's swipe menu is collapsed at once so the
                // row does not stay open over the list.
                SwipeMenuLayout mLayout = (SwipeMenuLayout) adapter.getViewByPosition(position, R.id.sml);
                mLayout.quickClose();
            }
        });


    }

    /**
     * Asks for confirmation and then asks the server to transfer the master role of the current
     * home to the chosen member.
     */
    private void homeTransfer(GetHomeMemberListResBean.UserListBean userBean) {
        // Falls back to the user id when the display name is empty, so the prompt always names
        // someone; homeForbid uses the same fallback.
        String name = StringUtils.isEmpty(userBean.getDisplayName()) ? userBean.getUserid() : userBean.getDisplayName();
        BdDialogUtil.textDialogBlack(mActivity, "提示", "是否将主人转让给" + name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home id is taken from loginInfo here, whereas bindUnbindUser and
                // showModifyFamilyName take it from homeBean.
                AoogeeApi.getInstance().homeTransfer(mActivity, loginInfo.getHomeId(), userBean.getUserid(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String results, Object object) throws Exception {
                        EntityBase222 resultBean = (EntityBase222) object;
                        if ("0".equals(resultBean.getStatus())) {
                            // A successful transfer posts event 48, the same event that
                            // leaveHomeHttp and dissolveHomeHttp post on success; the local list
                            // is not changed here.
                            EventBus.getDefault().post(new MessageEvent(48, null));
                        }
                    }

                    @Override
                    public void onFailure(String results, Object object) {
                        EntityBase222 resultBean = (EntityBase222) object;
                        BdToastUtil.show(resultBean.getMsg());
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
        });

    }

    /**
     * 禁用或启用
     *
     * @param userBean
     */
    private void homeForbid(GetHomeMemberListResBean.UserListBean userBean) {
        // The current flag picks both the verb shown in the prompt and the flag sent to the
        // server. For example, "1" shows the disable wording and sends "0"; any other value shows
        // the enable wording and sends "1".
        String isEnable = userBean.getBindFlag();
        String state = "1".equals(isEnable) ? "禁用" : "启用";
        String name = StringUtils.isEmpty(userBean.getDisplayName()) ? userBean.getUserid() : userBean.getDisplayName();
        BdDialogUtil.textDialogBlack(mActivity, "提示", "是否" + state + name,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindUnbindUser(userBean.getUserid(), "1".equals(isEnable) ? "0" : "1");
                        // Closes the confirmation dialog right after the request is sent, without
                        // waiting for the server reply.
                        BdDialogUtil.cancel();
                    }
                });
    }


    /**
     * Click handler for every view registered with this in initView.
     */
    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_home_name:
                if (isMaster) {
                    showModifyFamilyName();
                } else {
                    BdToastUtil.show("无权限，请联系主人修改！");
                }
                break;
            case R.id.tv_home_id:
                // Copies the home id from loginInfo, the same value tvHomeId shows, as plain text
                // with no label.
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, loginInfo.getHomeId()));
                BdToastUtil.show("已复制");
                break;
            case R.id.tv_add://邀请家人
                showInviteEditTextWindow();
                break;
            case R.id.tv_exit:
                if (isMaster) {

                    // The master can dissolve only when IndexUtil's gateway list is empty and
                    // mList holds at most one entry; either check shows the same notice and stops
                    // before any request.
                    if (IndexUtil.getGatewayEpidList().size() > 0) {
                        BdDialogUtil.showOneBtnNormalDialog(mActivity, "请先删除所有设备/场景，移除所有家庭成员后，再解散家庭。如果只是需要离开家庭，请转移家庭主人。",
                                new String[]{"我知道了"}, new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        BdDialogUtil.cancelNormal();
                                    }
                                });
                        return;
                    } else if (mList.size() > 1) {
                        BdDialogUtil.showOneBtnNormalDialog(mActivity, "请先删除所有设备/场景，移除所有家庭成员后，再解散家庭。如果只是需要离开家庭，请转移家庭主人。",
                                new String[]{"我知道了"}, new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        BdDialogUtil.cancelNormal();
                                    }
                                });
                        return;
                    }
                    // Once both checks pass, a second confirmation is needed before the dissolve
                    // request is sent.
                    BdDialogUtil.textDialogBlack(mActivity, "解散家庭之后，该家庭无法复原，确定解散该家庭吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dissolveHomeHttp();
                        }
                    });
                } else {
                    // A non-master confirms and then goes through leaveHome, which checks the role
                    // again before sending anything.
                    BdDialogUtil.textDialogBlack(mActivity, "提示", "您确定退出该家庭吗",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    leaveHome();
                                }
                            });
                }

                break;
            case R.id.tv_project_setting:
                startActivity(FamilySettingActivity.class);
                break;
            case R.id.tv_project_logo:
                startActivity(ProjectLogoSetActivity.class);
                break;


        }
    }


    /**
     * 离开家庭
     */
    private void leaveHome() {
        // The master is refused with a toast, and only a non-master sends the leave request.
        if (isMaster) {
            BdToastUtil.show("暂不支持主人退出家庭");
        } else {
            leaveHomeHttp();
        }
    }

    /**
     * 解绑用户(修改 启用/禁用 状态)
     *
     * @param userId   用户Id
     * @param userFlag 最终状态 1：启用，0：禁用
     */
    private void bindUnbindUser(final String userId, String userFlag) {
        // Sends the new enabled flag for one member. On status "0" it updates the matching row's
        // bindFlag and calls notifyItemChanged, so convert redraws the label, alpha and menu text
        // for that row only. Uses homeBean's home id, which initData has ensured is present before
        // any list exists.
        String homeId = homeBean.getHomeId();
        AoogeeApi.getInstance().enableHomeMember(mActivity, homeId, userId, userFlag, new RequestCallBack() {
            @Override
            public void onSuccess(String results, Object object) throws Exception {
                EntityBase222 resultBean = (EntityBase222) object;
                if ("0".equals(resultBean.getStatus())) {
                    BdToastUtil.show("操作成功");
                    // Stops at the first row whose user id matches; if the member is no longer in
                    // mList, only the toast shows.
                    for (int i = 0; i < mList.size(); i++) {
                        if (userId.equals(mList.get(i).getUserid())) {
                            mList.get(i).setBindFlag(userFlag);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                } else {
                    BdToastUtil.show(resultBean.getMsg());
                }
            }

            @Override
            public void onFailure(String results, Object object) {
                EntityBase222 resultBean = (EntityBase222) object;
                BdToastUtil.show(resultBean.getMsg());
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 离开家庭
     */
    private void leaveHomeHttp() {
        // On success it toasts and posts event 48; a non-"0" status shows the server message, and
        // a failure shows a generic toast.
        AoogeeApi.getInstance().leaveHome(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String results, Object object) throws Exception {
                EntityBase222 resultBean = (EntityBase222) object;
                if ("0".equals(resultBean.getStatus())) {
                    BdToastUtil.show("离开成功");
                    EventBus.getDefault().post(new MessageEvent(48, null));
                } else {
                    BdToastUtil.show(resultBean.getMsg());
                }
            }

            @Override
            public void onFailure(String results, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 主人——解散家庭
     */
    private void dissolveHomeHttp() {
        // Unlike leaveHomeHttp, this request shows a loading indicator, which all three callbacks
        // dismiss.
        showLoading();
        AoogeeApi.getInstance().dissolveHome(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String results, Object object) throws Exception {
                loadingDismiss();
                EntityBase222 resultBean = (EntityBase222) object;
                if (resultBean.getStatus().equals("0")) {
                    BdToastUtil.show("解散家庭成功");
                    EventBus.getDefault().post(new MessageEvent(48, null));
                } else {
                    BdToastUtil.show(resultBean.getMsg());
                }
            }

            @Override
            public void onFailure(String results, Object object) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    // 踢出家庭
    private void kickOutFromHome(final String userId) {
        // Removes the member on the server and then drops the first row with a matching user id,
        // refreshing the whole list with notifyDataSetChanged.
        AoogeeApi.getInstance().kickFromHome(mActivity, userId, new RequestCallBack() {
            @Override
            public void onSuccess(String results, Object object) throws Exception {
                EntityBase222 resultBean = (EntityBase222) object;
                if ("0".equals(resultBean.getStatus())) {
                    BdToastUtil.show("操作成功");
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getUserid().equals(userId)) {
                            mList.remove(i);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    BdToastUtil.show(resultBean.getMsg());
                }

            }

            @Override
            public void onFailure(String results, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Opens an edit dialog prefilled with the current home name, or empty if homeBean is null.
     * Submitting empty text calls onTextEmpty instead of sending a request.
     */
    private void showModifyFamilyName() {
        BdDialogUtil.createEditTextDialog(mActivity, "修改家庭名称", "确定", "取消", "请输入家庭名称", homeBean == null ? "" : homeBean.getHomeName(), new BdDialogUtil.EditTextListener() {
            @Override
            public void onConfirm(String input) {
                // The entered text is passed as both of the two name arguments of updateHomeInfo.
                AoogeeApi.getInstance().updateHomeInfo(mActivity, homeBean.getHomeId(), input, input, new RequestCallBack() {
                    @Override
                    public void onSuccess(String results, Object object) throws Exception {
                        EntityBase222 resultBean = (EntityBase222) object;
                        if ("0".equals(resultBean.getStatus())) {
                            // On success the label, the in-memory homeBean and IndexUtil's entry
                            // for this home id are all updated, and then event 26 is posted
                            // carrying the changed bean.
                            tvHomeName.setText(input);
                            homeBean.setHomeName(input);
                            IndexUtil.setHomeIdFindBean(homeBean.getHomeId(), homeBean);
                            EventBus.getDefault().post(new MessageEvent(26, homeBean));
                        } else {
                            BdToastUtil.show(resultBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String results, Object object) {
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }

            @Override
            public void onTextEmpty() {
                BdToastUtil.show("请输入家庭名称");
            }
        }).show();
    }

    /**
     * 展示邀请窗口
     */
    private void showInviteWindow() {
        // Builds a full-width bottom popup with cancel and three share rows; each share row only
        // shows a toast naming itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_family_invite, null);
        QuickPopupWindow pw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .create();
        // Dims the activity window while the popup is open, and popOutShadow restores it on
        // dismiss.
        popOutShadow(pw);


        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        view.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BdToastUtil.show("微信分享");
            }
        });
        view.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BdToastUtil.show("QQ分享");
            }
        });
        view.findViewById(R.id.ll_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BdToastUtil.show("复制分享");
            }
        });
        // Anchors the popup to the bottom of the root view with id parent.
        pw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 邀请家人
     */
    private void showInviteEditTextWindow() {
        // Opens a phone number dialog. The number must pass StringUtils.validatorPhone before
        // inviteHomeMember is called, and the dialog is closed only when the server returns status
        // "0".
        BdDialogUtil.createEditTextDialog(mActivity, "邀请家人", "发送", "取消", "请输入手机号", "", false, new BdDialogUtil.EditTextListener() {
            @Override
            public void onConfirm(String input) {
                boolean isPhoneValidate = StringUtils.validatorPhone(input);
                if (!isPhoneValidate) {
                    BdToastUtil.show("请输入正确格式的手机号");
                    // On an invalid number the dialog stays open so the user can correct the
                    // input.
                    return;
                }
                AoogeeApi.getInstance().inviteHomeMember(mActivity, input, new RequestCallBack() {
                    @Override
                    public void onSuccess(String results, Object object) throws Exception {
                        EntityBase222 entityBase = (EntityBase222) object;
                        if ("0".equals(entityBase.getStatus())) {
                            BdToastUtil.show("邀请成功！");
                            BdDialogUtil.cancel();
                        } else {
                            BdToastUtil.show(entityBase.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String results, Object object) {
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });

            }

            @Override
            public void onTextEmpty() {
                BdToastUtil.show("请输入手机号");
            }
        }).show();
    }

    /**
     * Sets the activity window alpha to 0.5 and puts it back to 1 when the popup is dismissed, so
     * every popup passed in must be dismissed to undo the dimming.
     */
    private void popOutShadow(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;//设置屏幕透明度
        getWindow().setAttributes(lp);
        // Any dismiss listener already set on the popup is replaced by this one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;//恢复屏幕透明度
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Removes the first row whose user id matches the returned bean and animates just that row
     * with notifyItemRemoved; a null bean leaves the list unchanged.
     */
    private void updateAdapterState(GetHomeMemberListResBean.UserListBean resultBean) {
        if (resultBean != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getUserid().equals(resultBean.getUserid())) {
                    mList.remove(i);
                    mAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Merges changes made on the member detail screen back into mList.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies from other requests and replies without an Intent are ignored.
        if (requestCode != REQUEST_CODE_DETAIL) {
            return;
        }
        if (data == null) {
            return;
        }
        GetHomeMemberListResBean.UserListBean mBean = (GetHomeMemberListResBean.UserListBean) data.getSerializableExtra("key_result_bean");

        // RESULT_CODE_KICK removes the member, RESULT_OK copies the edited fields onto the row,
        // and any other result code leaves the list unchanged.
        if (resultCode == RESULT_CODE_KICK) {
            updateAdapterState(mBean);
        } else if (resultCode == Activity.RESULT_OK) {
            if (mBean != null) {
                // Only bindFlag, displayName, userType and configFlag are copied onto the existing
                // bean in mList, so the row keeps its position.
                for (int i = 0; i < mList.size(); i++) {
                    GetHomeMemberListResBean.UserListBean tempBean = mList.get(i);
                    if (tempBean.getUserid().equals(mBean.getUserid())) {
                        tempBean.setBindFlag(mBean.getBindFlag());
                        tempBean.setDisplayName(mBean.getDisplayName());
                        tempBean.setUserType(mBean.getUserType());
                        tempBean.setConfigFlag(mBean.getConfigFlag());
                        break;
                    }
                }
                // The null check covers a result that arrives before the member fetch has built
                // the adapter.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Inner class so convert can read isMaster and loginInfo from the activity while drawing each
     * row.
     */
    class MemberAdapter extends BaseQuickAdapter<GetHomeMemberListResBean.UserListBean, BaseViewHolder> {

        public MemberAdapter(int layoutResId, List<GetHomeMemberListResBean.UserListBean> data) {
            super(layoutResId, data);
        }

        /**
         * Runs for each row shown: it sets up the swipe menu from the viewer's role and the row's
         * role, then fills the name and role text according to bindFlag.
         */
        @Override
        protected void convert(BaseViewHolder helper, GetHomeMemberListResBean.UserListBean item) {
            SwipeMenuLayout mLayout = helper.getView(R.id.sml);
            // Only the master can swipe rows open at all.
            mLayout.setSwipeEnable(isMaster);
            // The action buttons appear only when the viewer is the master, the row's user type is
            // not "1", and the row is not the signed-in user; any other row shows the tv_none view
            // instead.
            boolean menuShow = isMaster && !"1".equals(item.getUserType()) && !item.getUserid().equals(loginInfo.getUserId());
            if (menuShow) {
                helper.setVisible(R.id.tv_transfer, true);
                helper.setVisible(R.id.tv_forbid, true);
                helper.setVisible(R.id.tv_kick, true);
                helper.setGone(R.id.tv_none, true);
                // Transfer is offered only to enabled members. A disabled member row shows
                // disable/enable and kick, but no transfer.
                if ("1".equals(item.getBindFlag())) {
                    helper.setVisible(R.id.tv_transfer, true);
                } else {
                    helper.setGone(R.id.tv_transfer, true);
                }
            } else {
                helper.setGone(R.id.tv_transfer, true);
                helper.setGone(R.id.tv_forbid, true);
                helper.setGone(R.id.tv_kick, true);
                helper.setVisible(R.id.tv_none, true);
            }
            // An enabled member shows "mobile (userId)", or just the user id if no mobile is set,
            // with its role name and full opacity.
            if ("1".equals(item.getBindFlag())) {//启用
                if (StringUtils.isEmpty(item.getMobile())) {
                    helper.setText(R.id.tv_name, item.getUserid());
                } else {
                    helper.setText(R.id.tv_name, String.format("%s (%s)", item.getMobile(), item.getUserid()));
                }
                helper.setText(R.id.tv_role, CommonToolUtils.getRoleName(item.getUserType()));
                helper.getView(R.id.ll_content).setAlpha(1.0f);
                helper.setText(R.id.tv_forbid, "停用用户");
            } else {//禁用
                if (StringUtils.isEmpty(item.getMobile())) {
                    helper.setText(R.id.tv_name, item.getUserid() + "(已禁用)");
                } else {
                    helper.setText(R.id.tv_name, item.getMobile() + "(已禁用)");
                }

                helper.setText(R.id.tv_role, "(已禁用)");
                // A disabled member is drawn at 70% opacity with a disabled marker in place of the
                // role, and the forbid button switches to the enable wording, matching the inverse
                // flag that homeForbid sends.
                helper.getView(R.id.ll_content).setAlpha(0.7f);
                helper.setText(R.id.tv_forbid, "启用用户");
            }
        }

    }

}
