/*
 * Shows one of three in-memory log lists held statically in MqttLog (MQTT, HTTP or debug, picked
 * by the log type in the arguments) in a RecyclerView, with search, refresh, clear, copy and
 * save-to-file actions. initView binds the views, initParams reads the type, and initData sets the
 * title, wires the search dialog and calls initAdapter, which hands the fragment's own logInfoList
 * to the adapter and fills it. Every later change goes through updateList, which clears and
 * refills that same list from the static source, so the adapter only needs notifyDataSetChanged.
 * Each save path asks for storage permission first and, once granted, writes the displayed entries
 * to a text file through saveLogInFile.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.views.MyActionBar;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.MqttLog;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * debug log, http log, mqtt log
 */
public class MqttLogFragment extends BaseSupportBackFragment {
    @Override
    public void onMoonEvent(MessageEvent eventBus) {
        super.onMoonEvent(eventBus);
        eventBus.getType();
    }

    /**
     * Bound in initView; initAdapter needs it set before it can attach the adapter and layout
     * manager.
     */
    RecyclerView recyclerView;
    /**
     * Bound in initView; initData sets its title and search icon, so the view must be found first.
     */
    MyActionBar myActionBar;
    /**
     * Argument key read in initParams; callers put LogInfo.LOG_TYPE_MQTT, LOG_TYPE_HTTP or
     * LOG_TYPE_DEBUG under it to pick which list is shown.
     */
    public static String KEY_LOG_TYPE = "key_log_type";

    @Override
    public void initView(View rootView) {
        recyclerView = findView(R.id.recyclerView);
        findView(R.id.btn_clear).setOnClickListener(this);
        findView(R.id.btn_update).setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);
        myActionBar = findView(R.id.myActionBar);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_mqtt_log;
    }

    /**
     * Stays LOG_TYPE_NONE until initParams runs; with any value other than the three handled types
     * no title is set, every list branch is skipped and the view stays empty.
     */
    int logType = LogInfo.LOG_TYPE_NONE;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // A missing key falls back to the MQTT log, so the fragment opened with no log type in its
        // arguments shows MQTT entries.
        logType = bundle.getInt(KEY_LOG_TYPE,LogInfo.LOG_TYPE_MQTT);
    }

    @Override
    public void initData() {
        if (logType == LogInfo.LOG_TYPE_MQTT) {
            myActionBar.setTitle("mqtt log");
        } else if (logType == LogInfo.LOG_TYPE_HTTP) {
            myActionBar.setTitle("http log");
        } else if (logType == LogInfo.LOG_TYPE_DEBUG) {
            myActionBar.setTitle("debug log");
        }

        myActionBar.setRightImg(R.mipmap.location_search_icon);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // The dialog is prefilled with the current filter so the user can edit the last
                // search instead of retyping it.
                BdDialogUtil.createEditTextDialog(mActivity, "搜索",
                        "确定", "取消", "请输入筛选文字", filter,
                        new BdDialogUtil.EditTextListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Stored before filtering so the refresh button can reapply the
                                // same search later.
                                filter = text;
                                updateList(text);
                            }

                            @Override
                            public void onTextEmpty() {
                                // Confirming an empty text closes the dialog here and drops the
                                // filter, bringing back the full unfiltered list.
                                BdDialogUtil.cancel();
                                filter = "";
                                updateList("");
                            }
                        }).show();
            }
        });

        initAdapter();
    }

    /**
     * Same list instance the adapter is built with; it is only cleared and refilled in place,
     * never reassigned, so the adapter keeps seeing current data.
     */
    List<LogInfo> logInfoList = new ArrayList<>();
    /**
     * Last applied search text; empty means no filtering.
     */
    String filter = "";

    /**
     * Rebuilds logInfoList from the static list chosen by logType; the filter parameter, not the
     * field, decides whether to filter.
     */
    private void updateList(String filter) {
        logInfoList.clear();
        if (StringUtils.isEmpty(filter)) {
            if (logType == LogInfo.LOG_TYPE_MQTT) {
                // Unfiltered, the stored entries are added as shared references, so nothing is
                // copied.
                logInfoList.addAll(MqttLog.mqttLogInfoList);
            } else if (logType == LogInfo.LOG_TYPE_HTTP) {
                logInfoList.addAll(MqttLog.httpLogInfoList);
            } else if (logType == LogInfo.LOG_TYPE_DEBUG) {
                logInfoList.addAll(MqttLog.debugLogInfoList);
            }
        } else {
            if (logType == LogInfo.LOG_TYPE_MQTT) {
                // Filtering is a case-insensitive substring match, but the highlight replace is
                // case-sensitive: with filter "abc" and payload "ABC on", the entry matches and is
                // listed, yet replace finds no "abc" and no colour is added.
                for (int i = 0; i < MqttLog.mqttLogInfoList.size(); i++) {
                    LogInfo logInfoItem = MqttLog.mqttLogInfoList.get(i);
                    // The entry is deep-copied before its text gets font markup so the highlight
                    // only changes the displayed copy, not the entry stored in MqttLog.
                    logInfoItem = CommonUtils.deepCopy(logInfoItem);
                    if (logInfoItem.payload.toLowerCase().contains(filter.toLowerCase())) {
                        logInfoItem.payload = logInfoItem.payload.replace(filter, "<font color=\"#FD6620\">" + filter + "</font>");
                        logInfoList.add(logInfoItem);
                    }
                }
            } else if (logType == LogInfo.LOG_TYPE_HTTP) {
                for (int i = 0; i < MqttLog.httpLogInfoList.size(); i++) {
                    LogInfo logInfoItem = MqttLog.httpLogInfoList.get(i);
                    logInfoItem = CommonUtils.deepCopy(logInfoItem);
                    if (logInfoItem.payload.toLowerCase().contains(filter.toLowerCase())) {
                        logInfoItem.payload = logInfoItem.payload.replace(filter, "<font color=\"#FD6620\">" + filter + "</font>");
                        logInfoList.add(logInfoItem);
                    } else if (logInfoItem.serverAndTopic.toLowerCase().contains(filter.toLowerCase())) {
                        logInfoItem.serverAndTopic = logInfoItem.serverAndTopic.replace(filter, "<font color=\"#FD6620\">" + filter + "</font>");
                        logInfoList.add(logInfoItem);
                    }
                }
            } else if (logType == LogInfo.LOG_TYPE_DEBUG) {
                for (int i = 0; i < MqttLog.debugLogInfoList.size(); i++) {
                    LogInfo logInfoItem = MqttLog.debugLogInfoList.get(i);
                    logInfoItem = CommonUtils.deepCopy(logInfoItem);
                    if (logInfoItem.payload.toLowerCase().contains(filter.toLowerCase())) {
                        logInfoItem.payload = logInfoItem.payload.replace(filter, "<font color=\"#FD6620\">" + filter + "</font>");
                        logInfoList.add(logInfoItem);
                    }
                }
            }
        }

        // Null until initAdapter creates the adapter; initAdapter builds it before its first
        // updateList call.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    MqttLogAdapter mAdapter;

    private void initAdapter() {
        // Passes logInfoList itself, so updateList and saveLogInFile change what the adapter shows
        // by mutating this list.
        mAdapter = new MqttLogAdapter(R.layout.item_log_info, logInfoList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The copied text is the entry's toString; for a filtered list this is the deep
                // copy, which already carries the font highlight markup.
                LogInfo logInfoItem = (LogInfo) adapter.getItem(position);
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, logInfoItem.toString()));
                BdToastUtil.show("已复制");
                // Returning true marks the long press as handled.
                return true;
            }
        });

        // Starts every new adapter with no filter and the complete list for the current log type.
        filter = "";
        updateList("");
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // Clearing empties the shared static list in MqttLog, so the entries are gone for
                // every later viewer of that log type, not just this screen.
                if (logType == LogInfo.LOG_TYPE_MQTT) {
                    MqttLog.mqttLogInfoList.clear();
                } else if (logType == LogInfo.LOG_TYPE_HTTP) {
                    MqttLog.httpLogInfoList.clear();
                } else if (logType == LogInfo.LOG_TYPE_DEBUG) {
                    MqttLog.debugLogInfoList.clear();
                }
                // The local list is cleared alongside so the screen empties immediately without
                // another updateList call.
                if (mAdapter != null) {
                    logInfoList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_update:
                // Reloads from the static list with the last search still applied, picking up
                // entries logged since the previous refresh.
                updateList(filter);
                // Scrolls to the final item; the size check avoids asking for position -1 when
                // nothing matched.
                if (logInfoList.size() > 0) {
                    recyclerView.scrollToPosition(logInfoList.size() - 1);
                }
                break;
            case R.id.btn_save:
                if (logType == LogInfo.LOG_TYPE_MQTT) {
                    saveMqtt();
                } else if (logType == LogInfo.LOG_TYPE_HTTP) {
                    saveHttp();
                } else if (logType == LogInfo.LOG_TYPE_DEBUG) {
                    saveDebugLog();
                }
                break;
        }
    }

    /**
     * 保存
     */
    private void saveMqtt() {
        String[] permissionArr;
        // API level 30 and above uses the STORAGE_11 permission set, older releases the plain
        // STORAGE set.
        if (Build.VERSION.SDK_INT >= 30) {
            permissionArr = AppConfig.PermissionArr.STORAGE_11;
        } else {
            permissionArr = AppConfig.PermissionArr.STORAGE;
        }
        PermissionX.init(this).permissions(permissionArr)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        // Shown by PermissionX when the request needs a reason, with the denied
                        // permissions and explanatory text.
                        scope.showRequestReasonDialog(deniedList, "保存日志到本地，需要允许存储权限", "我知道了", "取消");
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
                            // The MQTT file name has minute precision (MMddHHmm), unlike the HTTP
                            // and debug names with seconds, so two MQTT saves in the same minute
                            // get the same name.
                            String timeStr = "MqttLog_" + new SimpleDateFormat("MMddHHmm", Locale.getDefault()).format(System.currentTimeMillis());
                            // Works from the displayed list, so a save while a search is active
                            // writes only the matching entries, with their highlight markup.
                            LogInfo[] logInfos = logInfoList.toArray(new LogInfo[]{});
                            StringBuffer stringBuffer = new StringBuffer("AoogeeLog: \n");
                            for (LogInfo logInfo : logInfos) {
                                // Keeps entries tagged with this screen's type or with
                                // LOG_TYPE_NONE; the latter admits entries created without a type.
                                if (logInfo.logType == logType || logInfo.logType == LogInfo.LOG_TYPE_NONE) {
                                    stringBuffer.append(sdf.format(logInfo.millis));
                                    stringBuffer.append("\n");
                                    stringBuffer.append(logInfo);
                                    stringBuffer.append("\n");
                                }
                            }
                            // Directory is a fixed path under /sdcard; the file becomes timeStr
                            // plus ".txt".
                            saveLogInFile("/sdcard/FiiRee/Log/Mqtt/", timeStr, stringBuffer.toString());
                        } else {
                            // On denial, the dialog's button closes it and opens this app's system
                            // settings page so storage access can be granted by hand.
                            BdDialogUtil.textDialogBlack(mActivity, "请开启储存权限，否则无法保存日志",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();

                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });

                        }
                    }
                });
    }


    /**
     * 保存
     */
    private void saveHttp() {
        String[] permissionArr;
        if (Build.VERSION.SDK_INT >= 30) {
            permissionArr = AppConfig.PermissionArr.STORAGE_11;
        } else {
            permissionArr = AppConfig.PermissionArr.STORAGE;
        }
        PermissionX.init(this).permissions(permissionArr)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "保存日志到本地，需要允许存储权限", "我知道了", "取消");
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
                            // Second-precision name (MMddHHmmss), so saves in different seconds
                            // produce separate files.
                            String timeStr = "HttpLog_" + new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis());
                            LogInfo[] logInfos = logInfoList.toArray(new LogInfo[]{});
                            StringBuffer stringBuffer = new StringBuffer("AoogeeLog: \n");
                            for (LogInfo logInfo : logInfos) {
                                // Same type filter as the MQTT save: matching type or
                                // LOG_TYPE_NONE.
                                if (logInfo.logType == logType || logInfo.logType == LogInfo.LOG_TYPE_NONE) {
                                    stringBuffer.append(sdf.format(logInfo.millis));
                                    stringBuffer.append("\n");
                                    stringBuffer.append(logInfo);
                                    stringBuffer.append("\n");
                                }
                            }
                            // HTTP logs go to their own folder so they do not mix with MQTT or
                            // debug files.
                            saveLogInFile("/sdcard/FiiRee/Log/Http/", timeStr, stringBuffer.toString());
                        } else {
                            BdDialogUtil.textDialogBlack(mActivity, "请开启储存权限，否则无法保存日志",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });

                        }
                    }
                });
    }

    private void saveDebugLog() {
        String[] permissionArr;
        if (Build.VERSION.SDK_INT >= 30) {
            permissionArr = AppConfig.PermissionArr.STORAGE_11;
        } else {
            permissionArr = AppConfig.PermissionArr.STORAGE;
        }
        PermissionX.init(this).permissions(permissionArr)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "保存日志到本地，需要允许存储权限", "我知道了", "取消");
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
                            // Second-precision name with the DebugLog_ prefix.
                            String timeStr = "DebugLog_" + new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis());
                            LogInfo[] logInfos = logInfoList.toArray(new LogInfo[]{});
                            StringBuffer stringBuffer = new StringBuffer("AoogeeLog: \n");
                            for (LogInfo logInfo : logInfos) {
                                if (logInfo.logType == logType || logInfo.logType == LogInfo.LOG_TYPE_NONE) {
                                    stringBuffer.append(sdf.format(logInfo.millis));
                                    stringBuffer.append("\n");
                                    stringBuffer.append(logInfo);
                                    stringBuffer.append("\n");
                                }
                            }
                            // Debug logs get a separate folder under the same fixed root.
                            saveLogInFile("/sdcard/FiiRee/Log/DebugLog/", timeStr, stringBuffer.toString());
                        } else {
                            BdDialogUtil.textDialogBlack(mActivity, "请开启储存权限，否则无法保存日志",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });

                        }
                    }
                });
    }

    /**
     * Writes logMessage to fileName plus ".txt" inside path and reports success both in the list
     * and as a toast.
     */
    public void saveLogInFile(String path, String fileName, String logMessage) {
        File localPack = new File(path);
        if (!localPack.exists()) {
            // File.mkdir creates only the last directory, not missing parents, and its boolean
            // result is not checked; the outcome shows up as writeString's return value.
            localPack.mkdir();
        }
        File fileLogDir = new File(path);
        // A non-null result is treated as a successful write; on null nothing is shown to the
        // user.
        File logFile = FileSystem.writeString(fileLogDir, fileName + ".txt", logMessage);

        if (logFile != null) {
            // The recorded path omits the ".txt" suffix actually used for the file.
            LogInfo logInfo = new LogInfo("save log", "logMessage saved in: " + fileLogDir + "/" + fileName, logType);
            // The note goes only into the local list, not into MqttLog, so the next updateList,
            // refresh or search removes it.
            logInfoList.add(logInfo);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            BdToastUtil.showLongTime("日志已保存至：" + fileLogDir);
        }
    }

    /**
     * Static nested adapter, so it holds no reference to the fragment; it renders each LogInfo as
     * one HTML-formatted text view.
     */
    static class MqttLogAdapter extends BaseQuickAdapter<LogInfo, BaseViewHolder> {
        public MqttLogAdapter(int layoutResId, @Nullable List<LogInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, LogInfo logInfo) {
            // Millisecond time format, finer than the seconds-level format used in saved files.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS", Locale.getDefault());
            // First line: time and server/topic in grey, separated from the payload by a line
            // break.
            String payload = "<font color=\"#777777\">" + sdf.format(logInfo.millis) + " " + logInfo.serverAndTopic + "</font>";
            payload = payload + "<br />";
            // Colours the ">>>>>>" marker purple; since the whole string is parsed by
            // Html.fromHtml, the search highlight font tags in filtered copies are rendered too.
            payload = payload + logInfo.payload.replace(">>>>>>", "<font color=\"#7d00ff\">>>>>>></font>");
            baseViewHolder.setText(R.id.tv_log, Html.fromHtml(payload));
        }
    }

}
