/*
 * Runs the login screen: it restores saved credentials and the agreement flag, may check for an
 * app update, and on submit runs a chain of requests that ends on MainActivity. postLogin stores
 * the session and mUserBean. postGetUserLoginInfo reads mUserBean and picks a branch by status. A
 * status of "0" goes on to postGetXmlSetting, which sets homeBean, and then to postGetMqttInfo and
 * loginSuccessToMain, which stores both. A status of "-1" goes straight to MainActivity without a
 * device. A status of "-2" opens a home picker, and changeHome calls postGetUserLoginInfo again. A
 * hidden test panel, shown after enough logo taps, switches the server URL that later requests
 * use.
 */
package com.smarthome.aoogee.app.ui.biz.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.dialog.listener.OnBtnClickL;
import com.gyf.immersionbar.ImmersionBar;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.AccountPwdBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.MqttInfoBean;
import com.norteren.org.testbean.UserBean;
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
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.UpdateAppDialogActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.AESencrypt;
import com.smarthome.aoogee.app.utils.APPVersionUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.util.ConnectionDetector;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    /**
     * Preference key for whether the user accepted the agreement; initView reads it into isAgree
     * and a successful login writes true.
     */
    private static final String KEY_IS_AGREE = "keyIsAgree";
    /**
     * Written after each successful login with the debug flag in force at that time.
     */
    public static final String KEY_IS_DEBUG = "keyIsDebug";
    /**
     * Intent extra read by initParams; when true, initView shows a dialog saying the login state
     * has expired.
     */
    public static final String KEY_IS_FORCE = "KEY_IS_FORCE";
    public static final String KEY_IS_GOTO_MAINACTIVITY = "key_is_goto_mainactivity";
    /**
     * Intent extra read by initParams; false stops initData from calling checkVersion.
     */
    public static final String CHECK_VERSION = "check_version";
    private boolean mIsGotoMainActivity = true;
    /**
     * Reset to false before its dialog is posted, so the expired-session notice appears once per
     * value passed in.
     */
    private boolean mIsFroceLogout = false;
    private static final int CODE_REQUEST_STORAGE_PERMS = 0x0065;
    /**
     * Request code for RegisterActivity, matched in onActivityResult to prefill the new account's
     * credentials.
     */
    private static final int CODE_REQUEST_REGISTER = 102;

    private EditText mEt_name, mEt_pwd, mEt_tool;
    private LinearLayout llTest, llTestUrl;
    private RadioGroup rgTest;
    /**
     * Logo tap counter; it never resets, so the sixth tap and every tap after it reveal the test
     * panel.
     */
    private int count;
    /**
     * Set only when postLogin succeeds with status "0"; postGetUserLoginInfo copies its id, login
     * name and session id, so that request must follow a successful login.
     */
    private UserBean mUserBean;
    /**
     * Filled by postGetXmlSetting and stored by loginSuccessToMain; it stays null on the path that
     * skips the XML settings.
     */
    private HomeBean homeBean;
    /**
     * Last stored login info, read in the background only when the agreement is accepted; when it
     * is null the name and password fields are not prefilled.
     */
    LoginInfo loginInfo;
    private EditText etUrl;
    /**
     * qpw holds the saved-account popup and qpwHome the home picker; each is assigned before it is
     * shown, so their item handlers can dismiss them.
     */
    QuickPopupWindow qpw, qpwHome;
    private ImageView ivSavedAccount, ivAgree, ivClear;
    private boolean isAgree = false;
    private static final String TAG = "LoginActivity";
    /**
     * Defaults to true and is overridden by the CHECK_VERSION extra.
     */
    private boolean checkAppVersion = true;
    /**
     * Saved accounts, loaded from preferences in initData, extended by saveUsernameAndPwd and
     * shown in the account popup.
     */
    List<AccountPwdBean> accountPwdList = new ArrayList<>();
    List<GetHomeListResBean.HomeListBean> homeList = new ArrayList<>();
    HomeAdapter homeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeBackHelper(false);
        super.onCreate(savedInstanceState);
        // Makes the status and navigation bars transparent so the login layout draws behind them.
        ImmersionBar.with(this)
                .transparentBar()
                .init();
        // Pan mode shifts the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        // Missing extras fall back to true, false and true for these three flags.
        mIsGotoMainActivity = params.getBoolean(KEY_IS_GOTO_MAINACTIVITY, true);
        mIsFroceLogout = params.getBoolean(KEY_IS_FORCE, false);
        checkAppVersion = params.getBoolean(CHECK_VERSION, true);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {

        mEt_name = findView(R.id.et_name);
        mEt_pwd = findView(R.id.et_pwd);
        etUrl = findView(R.id.et_url);
        ivSavedAccount = findView(R.id.iv_saved_account);
        ivSavedAccount.setOnClickListener(this);
        ivClear = findView(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        ivAgree = findView(R.id.iv_agree);
        ivAgree.setOnClickListener(this);
        // Restores the agreement flag before updateAgreeUI draws the checkbox further down.
        isAgree = SharedPreUtils.getBoolean(KEY_IS_AGREE, mActivity);
        findView(R.id.btn_sure).setOnClickListener(this);
        findView(R.id.tv_server).setOnClickListener(this);
        findView(R.id.tv_findPwd).setOnClickListener(this);
        findView(R.id.tv_register).setOnClickListener(this);
        // Hidden switch: each tap bumps count, and from the sixth tap on the test panel becomes
        // visible. llTest is looked up after this listener is set, which works because the
        // listener runs only on a later tap.
        findView(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                if (count > 5) {
                    llTest.setVisibility(View.VISIBLE);
                }
            }
        });
        llTest = findView(R.id.ll_test);
        llTestUrl = findView(R.id.ll_test_url);
        rgTest = findView(R.id.rg_test);
        // The radio buttons switch the global debug flag. "Test" clears the custom URL so that
        // initUri picks the built-in test server. "Formal" only clears the flag and does not call
        // initUri. "Custom" clears the credentials, prefills a LAN address and builds the server
        // URL from it.
        rgTest.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.rb_test:
                        Constant.setDebug(true);
                        BdToastUtil.show("启用测试平台");
                        llTestUrl.setVisibility(View.GONE);
                        // An empty etUrl makes initUri fall back to its built-in test address.
                        etUrl.setText("");
                        initUri();
                        break;
                    case R.id.rb_formal:
                        Constant.setDebug(false);
                        BdToastUtil.show("启用正式平台");
                        llTestUrl.setVisibility(View.GONE);
                        break;
                    case R.id.rb_custom:
                        Constant.setDebug(true);
                        llTestUrl.setVisibility(View.VISIBLE);
                        BdToastUtil.show("启用自定义");
                        mEt_name.setText("");
                        mEt_pwd.setText("");
                        etUrl.setText("http://192.168.0.100:8080");
                        initUri();
                        break;
                }
            }
        });
        mEt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit; only a name of exactly 11 characters hides the keyboard, and
                // shorter or longer input leaves it open.
                if (!StringUtils.isEmpty(charSequence.toString()) && charSequence.length() == 11) {
                    hideSoftInput();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEt_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon shows only while the password field has text; the visibility
                // check skips a redundant set on each keystroke.
                if (StringUtils.isEmpty(charSequence.toString())) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    if (!(ivClear.getVisibility() == View.VISIBLE)) {
                        ivClear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (mIsFroceLogout) {
            mIsFroceLogout = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One-button notice that the login state has expired; its button only closes
                    // the dialog.
                    BdDialogUtil.showOneBtnNormalDialog(mActivity, "登录状态已失效，请重新登录", new String[]{
                            "我知道了"}, new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            BdDialogUtil.cancelNormal();
                        }
                    });
                }
            });
        }

        // Builds the agreement link. The prefix "同意" is two characters, so every span starts at
        // index 2 and runs to the end. For example "同意《用户协议和隐私政策》" is 13 characters long, so the
        // spans cover 2 to 13.
        TextView tvServer = findView(R.id.tv_server);
        String string = "";
        // The wording of the agreement title depends on Constant.hasLogo.
        if (!Constant.hasLogo()) {
            string = "《用户协议和隐私政策》";
        } else {
            string = "《Lumio用户协议和隐私政策》";
        }
        String text = "同意" + string;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // TextViewURLSpan turns off its own underline in updateDrawState, so the UnderlineSpan
        // added below is what draws the underline.
        ClickableSpan cs = new TextViewURLSpan();
        ssb.setSpan(cs, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.NORMAL), 2, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvServer.setText(ssb);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the agreement page would never open.
        tvServer.setMovementMethod(LinkMovementMethod.getInstance());
        updateAgreeUI(isAgree);
        // Without the logo flag, the neutral logo image replaces the one in the layout.
        if (!Constant.hasLogo()) {
            ImageView ivLogo = findView(R.id.iv_logo);
            ivLogo.setImageResource(R.mipmap.icon_smart_home_neutral);
        }
    }

    @Override
    public void initData() {
        // The loading shown here is dismissed at the end of handleView.
        showLoading();
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Login info is read and network setup runs only after agreement. The read happens
                // before clearUserInfo, so the last login's data is kept in memory even though the
                // stored user info is cleared on every visit to this screen.
                if (isAgree) {
                    loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                    MyApplication.getInstance().initWithInternet();
                }
                StoreAppMember.getInstance().clearUserInfo(mActivity);
            }

            @Override
            public void handleView() {
                // loginInfo only decides whether to prefill. The name comes from the "login_name"
                // preference, and the password from "login_pwd", decrypted with decrypt2PHP, the
                // counterpart of the encrypt2PHP call used when it was saved.
                if (loginInfo != null) {
                    if (!StringUtils.isEmpty(loginInfo.getLoginName())) {
                        mEt_name.setText(SharedPreUtils.getString("login_name", mActivity));
                        String postPwd = SharedPreUtils.getString("login_pwd", mActivity);
                        String originPwd = AESencrypt.decrypt2PHP("YOUR_AES_KEY", postPwd);
                        mEt_pwd.setText(originPwd);
                        ivClear.setVisibility(View.VISIBLE);
                    }
                }
                // When debug is on, the test panel shows and rb_test is checked; if that changes
                // the selection, the radio listener runs and applies the test server again.
                if (Constant.isDebug()) {
                    llTest.setVisibility(View.VISIBLE);
                    RadioButton rbTest = findView(R.id.rb_test);
                    rbTest.setChecked(true);
                } else {
                    llTest.setVisibility(View.GONE);
                }
                loadingDismiss();
            }
        });
        // readObject can return null when nothing was saved; replacing it with an empty list keeps
        // the later size() and add() calls working.
        accountPwdList = (List<AccountPwdBean>) SharedPreUtils.readObject(mActivity, "key_login_account_list");
        if (accountPwdList == null) {
            accountPwdList = new ArrayList<>();
        }
        // A missing network only triggers the app-wide notice; the screen keeps loading.
        boolean isNetworkAviliable = ConnectionDetector.isNetworkAvailable(mActivity);
        if (!isNetworkAviliable) {
            MyApplication.getInstance().showNoInterNet();
        }
        // The update check needs the INTERNET permission. If it is denied, nothing happens; if it
        // is granted, checkVersion runs only when checkAppVersion and hasLogo are true and the app
        // is not the app-store build.
        PermissionX.init(this)
                .permissions(AppConfig.PermissionArr.INTERNET)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "检查App更新，需要允许网络权限",
                                "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            if (checkAppVersion && Constant.hasLogo() && !Constant.isAppStore) {
                                checkVersion();
                            }
                        }
                    }
                });
        // Posts event code 4619 with no payload on every initData run.
        EventBus.getDefault().post(new MessageEvent(4619, null));
    }

    /**
     * Asks the server about new versions and, for an upgrade code of "1" or "2", opens
     * UpdateAppDialogActivity. The first entry of the comma-separated newVersions string is taken
     * as the latest. For example, "2.1.0,2.0.5" gives "2.1.0", and the download URL gains
     * "&version=2.1.0".
     */
    private void checkVersion() {
        AoogeeApi.getInstance().checkVersionWithoutToken(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) {
                VersionResultBean versionBean = (VersionResultBean) data;
                Intent intent = new Intent(mActivity, UpdateAppDialogActivity.class);
                // The download URL carries the token that StoreAppMember currently holds as its
                // __sid parameter.
                String url = AoogeeApi.getInstance().getBaseServer(mActivity) + "/app/file/getAppSoftware?appType=Android_Fiiree" + "&__sid=" + StoreAppMember.getInstance().getUserToken(mActivity);
                if (versionBean != null) {
                    String latestVersion = "";
                    if (versionBean.getNewVersions() != null) {
                        String[] versions = versionBean.getNewVersions().split(",");
                        if (versions.length > 0) {
                            latestVersion = versions[0];
                            String currentVersion = APPVersionUtils.getVersionName(mActivity);
                            int compareResult = CommonToolUtils.compareVersion(currentVersion, latestVersion);
                            // A positive compareVersion result ends the handler with no dialog;
                            // zero or a negative result goes on to the upgrade code.
                            if (compareResult > 0) {
                                return;
                            }
                            url += "&version=" + latestVersion;
                            intent.putExtra("key_url", url);
                            intent.putExtra("key_version", latestVersion);
                        }
                    }
                    // Upgrade "1" starts a normal update dialog and "2" a forced one, with
                    // key_is_force set to match; "0" or any other code starts nothing. When
                    // newVersions is null the intent still starts, but without key_url or
                    // key_version.
                    boolean isForceUpdate = false;
                    if (versionBean.getUpgrade() != null) {
                        if (versionBean.getUpgrade().equals("0")) {//无版本需要升级
                        }
                    }
                    if (versionBean.getUpgrade() != null) {
                        if (versionBean.getUpgrade().equals("1")) {//普通版本升级
                            isForceUpdate = false;
                            intent.putExtra("key_is_force", isForceUpdate);
                            startActivity(intent);
                        }
                    }
                    if (versionBean.getUpgrade() != null) {
                        if (versionBean.getUpgrade().equals("2")) {//强制版本升级
                            isForceUpdate = true;
                            intent.putExtra("key_is_force", isForceUpdate);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, Object data) {
                // The failure payload is cast to EntityBase, and its message is shown after the
                // progress dialog closes.
                BdProgressDialog.dismiss();
                EntityBase res = (EntityBase) data;
                BdToastUtil.show(res.getMessage());
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        Bundle bundle = new Bundle();
        int i = v.getId();
        // Login first asks for the INTERNET permission; postLogin runs only when it is granted,
        // and a denial ends silently.
        if (i == R.id.btn_sure) {
            PermissionX.init(this)
                    .permissions(AppConfig.PermissionArr.INTERNET)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason(new ExplainReasonCallback() {
                        @Override
                        public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                            scope.showRequestReasonDialog(deniedList, "请允许网络权限，以便于登录",
                                    "我知道了", "取消");
                        }
                    })
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                            if (allGranted) {
                                postLogin();
                            }
                        }
                    });
        } else if (i == R.id.iv_agree) {
            // Passes the current flag; agreementClickEvent negates it, so each tap toggles
            // agreement.
            agreementClickEvent(isAgree);

        } else if (i == R.id.iv_clear) {
            mEt_pwd.setText("");

        } else if (i == R.id.iv_saved_account) {
            // The popup opens only when at least one account is saved.
            if (accountPwdList.size() > 0) {
                showAccountPopupWindow();
            }

        } else if (i == R.id.tv_findPwd) {
            startActivity(ForgetPwdActivity.class, bundle);
        } else if (i == R.id.tv_register) {
            Intent intent = new Intent(mActivity, RegisterActivity.class);
            // Started for a result so that onActivityResult can fill in and possibly submit the
            // newly registered credentials.
            startActivityForResult(intent, CODE_REQUEST_REGISTER);
        }
    }

    /**
     * Popup over the saved accounts. A delete icon removes a row, and tapping a row fills the name
     * and decrypted password and then closes the popup. The arrow icon points up while the popup
     * is open and back down when it is dismissed.
     */
    private void showAccountPopupWindow() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        AccountAdapter accountAdapter = new AccountAdapter(R.layout.item_login_account, accountPwdList);
        recyclerView.setAdapter(accountAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        accountAdapter.addChildClickViewIds(R.id.iv_del);
        accountAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                int id = view.getId();
                if (id == R.id.iv_del) {
                    // Only the adapter row is removed here; the saved preference list is rewritten
                    // only by saveUsernameAndPwd.
                    baseQuickAdapter.removeAt(i);
                }
            }
        });
        accountAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                AccountPwdBean bean = (AccountPwdBean) baseQuickAdapter.getItem(i);
                mEt_name.setText(bean.getAccount());
                // Saved passwords are stored encrypted with encrypt2PHP, so each one is decrypted
                // before it fills the field.
                String decryptPwd = AESencrypt.decrypt2PHP("YOUR_AES_KEY", bean.getPwd());
                mEt_pwd.setText(decryptPwd);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivSavedAccount.setImageResource(R.drawable.arrow_down);
            }
        });
        ivSavedAccount.setImageResource(R.drawable.arrow_up);
        qpw.showAsDropDown(ivSavedAccount, 0, 30, 5);
    }

    /**
     * Accepting the agreement also runs the network-dependent app setup; unchecking it does not
     * undo that setup.
     */
    private void agreementClickEvent(boolean agree) {
        isAgree = !agree;
        updateAgreeUI(isAgree);
        if (isAgree) {
            MyApplication.getInstance().initWithInternet();
        }
    }

    private void updateAgreeUI(boolean agree) {
        if (agree) {
            ivAgree.setImageResource(R.mipmap.icon_checkbox_red_selected);
        } else {
            ivAgree.setImageResource(R.mipmap.icon_checkbox_red_unsel);
        }
    }

    /**
     * 请求登录
     */
    private void postLogin() {
        // Validation and the request use trimmed text, while the password saved after a successful
        // login is read untrimmed from the field.
        final String name = mEt_name.getText().toString().trim();
        final String pwd = mEt_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            BdToastUtil.show("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            BdToastUtil.show("请输入密码");
            return;
        }
        // Without agreement a dialog appears. Accepting sets and saves nothing yet, but flips
        // isAgree, runs the network setup and calls postLogin again, which then passes this check.
        // Declining leaves the form as it is.
        if (!isAgree) {
            String title = "提示";
            String content = "您必须阅读并同意《用户协议和隐私政策》，才可以使用App";
            String okButton = "同意并登录";
            String noButton = "我再想想";
            BdDialogUtil.textDialogBlack(mActivity, title, content, okButton, noButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BdDialogUtil.cancel();
                    isAgree = true;
                    updateAgreeUI(isAgree);
                    MyApplication.getInstance().initWithInternet();
                    postLogin();
                }
            });
            return;
        } else {
            if (Constant.isDebug()) {
                String uri = etUrl.getText().toString();
                if (StringUtils.isEmpty(uri)) {
                    uri = "http://t.server.example:8090/aoge";
                } else {
                    if (uri.startsWith("http")) {
                        uri = uri + "/" + "aoge/";
                    } else {
                        uri = "http://" + uri + "/" + "aoge";
                    }
                }
                StoreAppMember.getInstance().setTestServerUrl(uri, mActivity);
            }
        }

        // This progress dialog stays open through the whole request chain until some branch
        // dismisses it.
        BdProgressDialog.show(mActivity, "登录中...");
        AoogeeApi.getInstance().postLogin(name, pwd, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) {
                UserBean userBean = (UserBean) data;
                String status = userBean.getStatus();
                // "-99" in the body status is handled like the "-99" failure tag: it means a wrong
                // user name or password. Any status other than "0" shows the server message and
                // closes the progress dialog.
                if (status.equals("-99")) {
                    BdToastUtil.show("用户名密码错误");
                    BdProgressDialog.dismiss();
                } else {
                    // On status "0" the session token and user are stored, the credentials are
                    // saved encrypted, the agreement and debug flags are persisted, and the chain
                    // moves on to the login info.
                    if ("0".equals(status)) {
                        mUserBean = userBean;
                        // When the typed name is a valid phone number, it is copied into the
                        // user's mobile field.
                        if (StringUtils.validatorPhone(name)) {
                            mUserBean.setMobile(name);//用户输入的用户名为手机号时，设置mobile为用户输入的手机号
                        }
                        StoreAppMember.getInstance().setUserToken(userBean.getSessionid(), mActivity);
                        StoreAppMember.getInstance().setUserBean(userBean, mActivity);
                        String postPwd = AESencrypt.encrypt2PHP("YOUR_AES_KEY", mEt_pwd.getText().toString());
                        Log.e(TAG, "存密码");
                        saveUsernameAndPwd(mEt_name.getText().toString(), postPwd);
                        SharedPreUtils.putBoolean(KEY_IS_AGREE, true, mActivity);
                        SharedPreUtils.putBoolean(KEY_IS_DEBUG, Constant.isDebug(), mActivity);
                        postGetUserLoginInfo();
                    } else {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(userBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String tag, Object data) {
                BdProgressDialog.dismiss();
                // Tag "302" calls postLogin again, which re-reads the fields and re-runs every
                // check.
                if (tag.equals("302")) {
                    postLogin();
                } else if (tag.equals("-99")) {
                    BdToastUtil.show("用户名密码错误");
                } else {
                    BdToastUtil.show("登录失败，请重试");
                }
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    /**
     * Called when the test or custom radio is chosen; it builds the same test URL as postLogin and
     * does nothing while debug is off.
     */
    private void initUri() {
        if (Constant.isDebug()) {
            String uri = etUrl.getText().toString();
            if (StringUtils.isEmpty(uri)) {
                uri = "http://t.server.example:8090/aoge";
            } else {
                if (uri.startsWith("http")) {
                    uri = uri + "/" + "aoge/";
                } else {
                    uri = "http://" + uri + "/" + "aoge";
                }
            }
            StoreAppMember.getInstance().setTestServerUrl(uri, mActivity);
        }
    }

    /**
     * Fetches the user's login info and branches on its status. Both "0" and "-1" fill in the id,
     * name and session from mUserBean and split noDataScope on commas, so "a,b" becomes ["a",
     * "b"]. Only "0" continues to the XML settings; "-1", a user without a bound gateway, goes
     * straight to MainActivity.
     */
    private void postGetUserLoginInfo() {
        AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) throws Exception {
                LoginInfo loginInfo = (LoginInfo) data;
                String status = loginInfo.getStatus();
                if ("0".equals(status)) {
                    loginInfo.setUserId(mUserBean.getId());
                    loginInfo.setLoginName(mUserBean.getLoginName());
                    loginInfo.setSessionid(mUserBean.getSessionid());
                    String noDataScope = loginInfo.getNoDataScope();
                    String[] noScope = noDataScope.split(",");
                    List<String> dataList = new ArrayList<>(Arrays.asList(noScope));
                    loginInfo.setNoDataScopeList(dataList);
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
                    // The MQTT helper receives the same login info, and the gateway serial becomes
                    // Constant.DEFAULT_MAC before the XML settings are fetched.
                    MqttTools.getInstance(mActivity).setLoginInfo(loginInfo);
                    Constant.DEFAULT_MAC = loginInfo.getSn();
                    postGetXmlSetting();
                    //当status为-1时，表示该用户未绑定网关，走该流程
                } else if ("-1".equals(status)) {
                    loginInfo.setUserId(mUserBean.getId());
                    loginInfo.setLoginName(mUserBean.getLoginName());
                    loginInfo.setSessionid(mUserBean.getSessionid());
                    String noDataScope = loginInfo.getNoDataScope();
                    String[] noScope = noDataScope.split(",");
                    List<String> dataList = new ArrayList<>(Arrays.asList(noScope));
                    loginInfo.setNoDataScopeList(dataList);
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
                    loginToMainWithoutMac();
                } else if ("-2".equals(status)) {
                    // Status "-2" means the user has no access to the current home, so the home
                    // list is loaded for a new choice.
                    BdProgressDialog.dismiss();
                    BdToastUtil.show("无该家庭的权限，请重新选择家庭");
                    getFamilyList();//获取家庭列表
                } else {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show(loginInfo.getMsg());
                }
            }

            // Failures here only close the progress dialog and show no message.
            @Override
            public void onFailure(String tag, Object data) {
                BdProgressDialog.dismiss();
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the home settings into homeBean and then fetches the MQTT info; on failure or a
     * network error it enters MainActivity without a device instead of reporting an error.
     */
    private void postGetXmlSetting() {
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) {
                homeBean = (HomeBean) data;
                postGetMqttInfo();
            }

            @Override
            public void onFailure(String tag, Object data) {
                loginToMainWithoutMac();
            }

            @Override
            public void onNetworkError() {
                loginToMainWithoutMac();
            }
        });
    }

    /**
     * The last request of the chain; only a result with an MQTT URL reaches loginSuccessToMain.
     */
    private void postGetMqttInfo() {
        AoogeeApi.getInstance().postGetMqttInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) {
                MqttInfoBean mqttInfoBean = (MqttInfoBean) data;
                // A result without an MQTT URL stops the flow with a toast and closes the
                // progress dialog.
                if (mqttInfoBean != null && !StringUtils.isEmpty(mqttInfoBean.getMqttUrl())) {
                    loginSuccessToMain(mqttInfoBean);
                } else {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show("获取网关参数错误");
                }
            }

            @Override
            public void onFailure(String tag, Object data) {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    /**
     * Marks the app as having a device and stores homeBean and the MQTT URL. It sets isReLogin
     * before initAoogeeData, then opens MainActivity and finishes this screen.
     */
    private void loginSuccessToMain(MqttInfoBean mqttInfoBean) {
        MyApplication.getInstance().setHasDevice(true);
        StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
        StoreAppMember.getInstance().setMqttServerUrl(mqttInfoBean.getMqttUrl(), mActivity);
        MyApplication.isReLogin = true;//登录个应用时，需要重新初始化内部APP的数据
        MyApplication.getInstance().initAoogeeData();//登陆成功后，初始化内部的程序数据
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        BdProgressDialog.dismiss();
    }

    /**
     * The single "login_name" and "login_pwd" entries are overwritten every time. The account list
     * gains an entry only for a new name, so an existing name keeps the password it was first
     * saved with, and the list is saved again either way.
     */
    private void saveUsernameAndPwd(String name, String pwd) {
        SharedPreUtils.putString("login_name", name, mActivity);
        SharedPreUtils.putString("login_pwd", pwd, mActivity);
        for (int i = 0; i < accountPwdList.size(); i++) {
            if (name.equals(accountPwdList.get(i).getAccount())) {
                SharedPreUtils.saveObject(mActivity, "key_login_account_list", accountPwdList);
                return;
            }
        }
        accountPwdList.add(new AccountPwdBean(name, pwd));
        SharedPreUtils.saveObject(mActivity, "key_login_account_list", accountPwdList);
    }

    /**
     * The no-device path opens MainActivity but does not finish this screen.
     */
    private void loginToMainWithoutMac() {
        MyApplication.getInstance().setHasDevice(false);
        startActivity(MainActivity.class);
        BdProgressDialog.dismiss();
    }

    /**
     * Loads the user's homes; status "0" replaces the contents of homeList and opens the picker,
     * while any other status shows the server message.
     */
    private void getFamilyList() {
        showLoading();
        AoogeeApi.getInstance().getHomeList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) throws Exception {
                loadingDismiss();
                GetHomeListResBean homeListResBean = (GetHomeListResBean) data;
                if ("0".equals(homeListResBean.getStatus())) {
                    homeList.clear();
                    homeList.addAll(homeListResBean.getHomeList());
                    showPopupWindowSelectHome();
                } else {
                    BdToastUtil.show(homeListResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object data) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    /**
     * A new adapter is built over homeList each time, and the popup is centred on the R.id.parent
     * view.
     */
    private void showPopupWindowSelectHome() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        homeAdapter = new HomeAdapter(R.layout.item_main_home_list, homeList);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine itemDecoration = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_grey);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        // The RecyclerView comes from a freshly inflated layout, so the divider is added once per
        // popup.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        homeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Tapping a home asks for confirmation; confirming closes both the dialog and the
                // picker, then switches to that home.
                GetHomeListResBean.HomeListBean bean = (GetHomeListResBean.HomeListBean) baseQuickAdapter.getData().get(i);
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否登录至" + bean.getHomeName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BdDialogUtil.cancel();
                        qpwHome.dismiss();
                        changeHome(bean);
                    }
                });
            }
        });

        qpwHome = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpwHome.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Sets the chosen home as the default; on status "0" it runs postGetUserLoginInfo again, so
     * the login chain restarts with the new home.
     */
    private void changeHome(GetHomeListResBean.HomeListBean homeBean) {
        showLoading("切换中", 15);
        AoogeeApi.getInstance().setDefaultHome(mActivity, homeBean.getHomeId(), new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object data) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) data;
                if ("0".equals(entityBase222.getStatus())) {
                    postGetUserLoginInfo();
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object data) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        // Closes any progress dialog that an unfinished request chain left open, so it does not
        // outlive this screen.
        BdProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration returns "name" and "pwd" extras. They are always filled into
        // the form, but login starts automatically only when the agreement is already accepted.
        if (requestCode == CODE_REQUEST_REGISTER) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String pwd = data.getStringExtra("pwd");
                mEt_name.setText(name);
                mEt_pwd.setText(pwd);
                if (isAgree) {
                    postLogin();
                }
            }
        }
    }

    /**
     * Agreement link: it draws without its own underline and opens AgreementActivity when tapped.
     */
    class TextViewURLSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View view) {
            Bundle bundle = new Bundle();
            startActivity(AgreementActivity.class, bundle);
        }
    }

    /**
     * Each saved-account row shows only the account name; the password stays in the bean.
     */
    class AccountAdapter extends BaseQuickAdapter<AccountPwdBean, BaseViewHolder> {

        public AccountAdapter(int layoutResId, @Nullable List<AccountPwdBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, AccountPwdBean abean) {
            baseViewHolder.setText(R.id.tv_account, abean.getAccount());
        }
    }

    /**
     * Home picker rows: the name's selected state follows isSelected, and the check icon is tinted
     * orange for the selected home.
     */
    class HomeAdapter extends BaseQuickAdapter<GetHomeListResBean.HomeListBean, BaseViewHolder> {

        public HomeAdapter(int layoutResId, @Nullable List<GetHomeListResBean.HomeListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, GetHomeListResBean.HomeListBean homeBean) {
            baseViewHolder.setText(R.id.tv, homeBean.getHomeName());
            TextView tv = baseViewHolder.getView(R.id.tv);
            setSelected(tv, homeBean.isSelected());
            if (homeBean.isSelected()) {
                int textColor = ContextCompat.getColor(mActivity, R.color.orange);
                setColor(baseViewHolder.getView(R.id.iv_check), textColor);
            } else {
                // A tint of 0 has zero alpha; under the default SRC_IN tint mode the check icon
                // draws fully transparent, which hides it for unselected homes.
                setColor(baseViewHolder.getView(R.id.iv_check), 0);
            }
        }

        private void setSelected(TextView tv, boolean isSelected) {
            tv.setSelected(isSelected);
        }

        /**
         * Tints the image's drawable, mutated first so that views sharing it keep their own tint,
         * and sets it back on the view.
         */
        private void setColor(ImageView iv, int color) {
            Drawable drawable = iv.getDrawable().mutate();
            DrawableCompat.setTint(drawable, color);
            iv.setImageDrawable(drawable);
        }

    }

}
