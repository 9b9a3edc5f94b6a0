/*
 * Wraps the app's HTTP endpoints in one lazily created singleton. Each public method builds a
 * request body, appends a path to the base URL from getBaseServer, and passes URL, body, context,
 * callback and a response bean class to a BaseApi helper, which answers through the
 * RequestCallBack. Bodies take three forms: loopj RequestParams form fields, fastjson
 * serialisations of request beans, or JSON text built with String.format whose string values are
 * escaped by jsonText. Shared state is the singleton and the currentTime timestamp, which
 * throttles configuration pushes. Some methods first read global app state (the BLE connection
 * flag, the IndexUtil device index, stored login info), post numbered MessageEvent objects on the
 * default EventBus, or return early without calling the callback.
 */
package com.smarthome.aoogee.app.server.http.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.http.request.AlarmUpdateReqBean;
import com.norteren.org.http.request.DaliSceneReqBean;
import com.norteren.org.http.request.DeviceGroupMemberReqBean;
import com.norteren.org.http.request.ForgetMsgReqBean;
import com.norteren.org.http.request.GetBleMeshAttrReqBean;
import com.norteren.org.http.request.GetBleMeshReqBean;
import com.norteren.org.http.request.GetSoftwareVerReqBean;
import com.norteren.org.http.request.HomeBridgeReqBean;
import com.norteren.org.http.request.HomeTransferReqBean;
import com.norteren.org.http.request.IsHiddenReqBean;
import com.norteren.org.http.request.MqttInfoReqBean;
import com.norteren.org.http.request.PanelDelReqBean;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.request.RegisterPhoneCodeReqBean;
import com.norteren.org.http.request.RegisterReqBean;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.request.SaveThirdDeviceReqBean;
import com.norteren.org.http.request.SeqReqBean;
import com.norteren.org.http.request.UpdateHomeMemberReqBean;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.request.Ys7DeviceAddReqBean;
import com.norteren.org.http.request.Ys7DeviceUpdateReqBean;
import com.norteren.org.http.response.AlarmListResBean;
import com.norteren.org.http.response.CreateHomeResBean;
import com.norteren.org.http.response.DeviceGetResBean;
import com.norteren.org.http.response.DeviceGroupMemberResBean;
import com.norteren.org.http.response.ElementInfoResBean;
import com.norteren.org.http.response.FQ62UsersBean;
import com.norteren.org.http.response.GetBleMeshAttrResBean;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.http.response.GetFK20CapResBean;
import com.norteren.org.http.response.GetFP60CapResBean;
import com.norteren.org.http.response.GetFS20CapResBean;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.GetHomeMemberListResBean;
import com.norteren.org.http.response.GetInfraredResBean;
import com.norteren.org.http.response.GetPanelWiringCapResBean;
import com.norteren.org.http.response.GetRhythmCapResBean;
import com.norteren.org.http.response.GetSoftwareVerResBean;
import com.norteren.org.http.response.GetTempPanelCapResBean;
import com.norteren.org.http.response.GetThirdDeviceDetailResBean;
import com.norteren.org.http.response.GetThirdDeviceListResBean;
import com.norteren.org.http.response.HomeBridgeResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.PanelListResBean;
import com.norteren.org.http.response.SaveSceneResBean;
import com.norteren.org.http.response.SeqResBean;
import com.norteren.org.http.response.ShortcutListResBean;
import com.norteren.org.http.response.UiBindListResBean;
import com.norteren.org.http.response.Ys7DeviceListResBean;
import com.norteren.org.http.response.Ys7UserGetResBean;
import com.norteren.org.http.response.Ys7UserGetTokenResBean;
import com.norteren.org.http.response.Ys7UserSaveTokenResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.ble.CanUpdateDevBean;
import com.norteren.org.mqtt.ble.JoinMeshBean;
import com.norteren.org.mqtt.ble.MqttBleDevUpdateBean;
import com.norteren.org.mqtt.ble.MqttBleJoinSaveApplyBean;
import com.norteren.org.mqtt.ble.MqttBleSearchInfo;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.OnlyEpidBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.AreaManagerAddFloorBean;
import com.norteren.org.testbean.AreaManagerAddRoomBean;
import com.norteren.org.testbean.AreaManagerReqBean;
import com.norteren.org.testbean.AreaManagerUpdateFloorBean;
import com.norteren.org.testbean.AreaManagerUpdateRoomBean;
import com.norteren.org.testbean.BindEZAccountResult;
import com.norteren.org.testbean.CallStatusBean;
import com.norteren.org.testbean.CheckDevVerListResBean;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.EpidValResBean;
import com.norteren.org.testbean.EzCameraBean;
import com.norteren.org.testbean.GetAreaListResBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.norteren.org.testbean.GetFloorListResBean;
import com.norteren.org.testbean.HikBean;
import com.norteren.org.testbean.HikOpenDoorBean;
import com.norteren.org.testbean.IPCTokenGetBean;
import com.norteren.org.testbean.InfraredValue;
import com.norteren.org.testbean.JoinGatewayBean;
import com.norteren.org.testbean.JoinHomeResBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.MqttInfoBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.PowerBean;
import com.norteren.org.testbean.ReminderBean;
import com.norteren.org.testbean.SceneDelBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.SetSceneResultBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.testbean.UserBean;
import com.norteren.org.testbean.VersionResultBean;
import com.norteren.org.testbean.WeatherBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.EntityQiNiuToken;
import com.smarthome.aoogee.app.model.EntityVersion;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.HttpUtils;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.APPVersionUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.util.BleCacheUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every request method here ends by handing a BaseApi helper the finished URL, the body, the
 * context, the callback and the bean class the reply is parsed into. The HTTP work and callback
 * dispatch happen there, so this class only decides endpoint, body shape and response type.
 */
public class AoogeeApi extends BaseApi {

    /**
     * Holds the single instance. It is created on the first getInstance call and then reused, so
     * any state kept in instance fields, such as currentTime, is shared by every caller in the
     * process.
     */
    private static AoogeeApi mIndexApi;

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance, which
     * keeps the throttle timestamp shared.
     */
    private AoogeeApi() {

    }

    /**
     * Resolves the base URL that every app-server path in this class is appended to. In debug
     * builds it reads a tester-configured URL from StoreAppMember through the application
     * instance, so the Context argument is not consulted. Release builds use the compiled
     * AppConfig.BASE_URL.
     */
    public String getBaseServer(Context context) {
        if (Constant.isDebug()) {
            String serverUrl = StoreAppMember.getInstance().getTestServerUrl(MyApplication.getInstance());
            // An empty or missing stored test URL falls back to the built-in debug server. A
            // tester can therefore clear the setting to return to the default without a rebuild.
            return StringUtils.isEmpty(serverUrl) ? "http://test-server.example:8090/aoge" : serverUrl;
        } else {
            return AppConfig.BASE_URL;
        }
    }

    /**
     * Lazy creation with no synchronisation: the first call builds the instance and later calls
     * return the same one.
     */
    public static AoogeeApi getInstance() {
        if (mIndexApi == null) {
            mIndexApi = new AoogeeApi();
        }
        return mIndexApi;
    }

    /**
     * A reachability probe that bypasses the app server. Any successful response counts as
     * connected, whatever the status code or body, and any failure is reported as a network error.
     */
    public void checkInternet(Context pContext, final RequestCallBack callBack) {
        RequestParams mParams = new RequestParams();
        // The GET goes to a fixed public site with empty parameters. Only the fact that a response
        // arrived is used; headers and body are ignored.
        HttpUtils.getClient().get("https://www.baidu.com", mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Success is reported as status "0" with a null object, so callers must not
                    // cast the object. An exception thrown by the callback is caught and printed
                    // here, so it does not reach the HTTP library's handler.
                    callBack.onSuccess("0", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure, whether a transport error or a non-2xx status as loopj reports it,
                // is turned into onNetworkError, and the status code and body are dropped.
                callBack.onNetworkError();
            }
        });
    }

    public void getQiNiuToken(Context pContext, final RequestCallBack mCallback) {
        // The body is the serialised empty JSONObject, "{}". It is sent through the GET helper
        // with EntityQiNiuToken as the response type.
        String params = JSON.toJSONString(new JSONObject());
        getRequestString(params, getBaseServer(pContext) + "/a/app/qiniu/token", pContext, mCallback,
            EntityQiNiuToken.class);
    }

    /**
     * 查询App升级版本号
     */
    public void getAppUpdateVersion(Context pContext, final RequestCallBack mCallback) {
        String params = JSON.toJSONString(new JSONObject());
        // The platform filter travels as a query parameter in the URL, so the JSON body is only
        // the empty object.
        getRequestString(params, getBaseServer(pContext) + "/app/version/getByType?type=ANDROID", pContext, mCallback,
            EntityVersion.class);
    }

    /**
     * 登录
     */
    public void postLogin(String loginName, String password, Context pContext, final RequestCallBack mCallback) {
        // Any stored user token is cleared before the login parameters are built, so a failed
        // login leaves no token from an earlier session.
        StoreAppMember.getInstance().cleanUserToken(pContext);
        RequestParams mParams = new RequestParams();
        mParams.put("username", loginName);
        mParams.put("password", password);
        // mobileLogin tells the server how to interpret username. For example, a loginName that
        // passes StringUtils.validatorPhone sends "true", and an ordinary account name sends
        // "false".
        mParams.put("mobileLogin", StringUtils.validatorPhone(loginName) ? "true" : "false");
        mParams.put("rememberMe", "true");
        // rememberMe and userType are fixed for every login from this client, so callers supply
        // only the credentials.
        mParams.put("userType", "BLE");

        postRequest(mParams, getBaseServer(pContext)  + "/wl/user/login", pContext, mCallback, UserBean.class);
    }

    /**
     * 获取MQTT信息接口
     */
    public void postGetMqttInfo(Context pContext, RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Empty form parameters: the server identifies the account from the session, and the reply
        // is parsed as MqttInfoBean.
        postRequest(mParams, getBaseServer(pContext) + "/f/mqtt/getMqttInfo", pContext, mCallback, MqttInfoBean.class);
    }

    /**
     * 萤石云账号绑定接口
     * 
     * @param yingshiAccount 萤石云账号
     * @param yingshiPwd 萤石云密码
     */
    public void postBindYingShiYunAccount(String yingshiAccount, String yingshiPwd, Context pContext,
        final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("ipcUserId", yingshiAccount);
        // The same save endpoint and field names as postUploadEZAccount. The two methods differ
        // only in the bean class used to parse the reply.
        mParams.put("password", yingshiPwd);
        postRequest(mParams, getBaseServer(pContext)  + "/app/ipctoken/bizIpcToken/saveIpcToken", pContext, mCallback,
            BindEZAccountResult.class);
    }

    public void postGetXmlSetting(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Uses the XML helper, which takes no response class, so the callback receives whatever
        // that helper produces from the XML body.
        postRequestXml(mParams, getBaseServer(pContext) + "/app/file/getXml4App", pContext, mCallback);
    }

    /**
     * 获取登录的用户信息
     */
    public void postGetUserLoginInfo(Context pContext, RequestCallBack callBack) {
        // A literal "{}" body: the server resolves the user from the session.
        String params = "{}";
        postRequestString(params, getBaseServer(pContext) + "/wl/user/getLoginInfo", pContext, callBack,
            LoginInfo.class);
    }

    public void postGetUserPermission(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
    }

    public void postGetUserDevices(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
    }

    /**
     * 获取萤石云摄像机列表接口
     */
    public void postGetEZCameraList(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // postRequestList is given EzCameraBean as the element type, so the reply is parsed as a
        // list of that bean rather than a single object.
        postRequestList(mParams, getBaseServer(pContext) + "/app/monitorlink/bizIpcMonitorlink/getLinklist", pContext,
            mCallback, EzCameraBean.class);
    }

    /**
     * Posts the same fields to the same endpoint as postBindYingShiYunAccount but parses the reply
     * as EzCameraBean.
     */
    public void postUploadEZAccount(String ezAccount, String ezPwd, Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("ipcUserId", ezAccount);
        mParams.put("password", ezPwd);
        postRequest(mParams, getBaseServer(pContext)  + "/app/ipctoken/bizIpcToken/saveIpcToken", pContext, mCallback,
            EzCameraBean.class);
    }

    public void postGetIPCToken(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        postRequest(mParams, getBaseServer(pContext)  + "/app/ipctoken/bizIpcToken/getIpcToken4App", pContext,
            mCallback, IPCTokenGetBean.class);
    }

    /**
     * 修改萤石云摄像机-所在区域关联
     */
    public void postModifyEZCameraAreaLink(String areaId, String areaName, String linkId, Context pContext,
        final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("areaId", areaId);
        mParams.put("areaName", areaName);
        // The link record's id is sent under the key "id". areaId and areaName are the new area
        // values written to that record.
        mParams.put("id", linkId);
        postRequest(mParams, getBaseServer(pContext)  + "/app/monitorlink/bizIpcMonitorlink/updateLink", pContext,
            mCallback, EntityBase222.class);
    }

    /**
     * 新增萤石云摄像机-所在区域关联
     */
    public void postSetEZCameraArea(String areaIndex, String areaName, String ipcSerial, Context pContext,
        final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // The caller's areaIndex is sent under the key "areaId", so the server sees the area index
        // in that field.
        mParams.put("areaId", areaIndex);
        mParams.put("areaName", areaName);
        mParams.put("ipcSerial", ipcSerial);
        postRequest(mParams, getBaseServer(pContext)  + "/app/monitorlink/bizIpcMonitorlink/saveLink", pContext,
            mCallback, EntityBase222.class);
    }

    /**
     * 新增场景信息
     */
    public void postAddSceneGroupChild(String floorId, String areaId, String sceneName, String sceneControl,
        String scDsc, Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // levelid is fixed at "0", and epid is sent as an empty string. loopj keeps keys whose
        // value is an empty string and drops only null values, so both keys reach the server.
        mParams.put("levelid", "0");
        mParams.put("floorId", floorId);
        mParams.put("areaId", areaId);
        mParams.put("sceneName", sceneName);
        mParams.put("epid", "");
        mParams.put("sceneControl", sceneControl);
        mParams.put("scDsc", scDsc);
        postRequest(mParams, getBaseServer(pContext)  + "/app/scene/bizCustomScene/saveScene", pContext, mCallback,
            SetSceneResultBean.class);
    }

    /**
     * 删除场景组的子场景
     */
    public void postDeleteSceneGroupChild(String id, Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Only the record id is sent; the path alone decides that the child scene is deleted.
        mParams.put("id", id);
        postRequest(mParams, getBaseServer(pContext)  + "/app/scene/bizCustomScene/deleteChildScene", pContext,
            mCallback, EntityBase222.class);
    }

    /**
     * 修改场景信息
     */
    public void postUpdateSceneGroupChild(String id, String sceneName, String sceneControl, String scDsc, Context pCtx,
        final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // All four fields are put unconditionally. A null argument makes loopj omit that key, so
        // null and empty arguments produce different requests.
        mParams.put("id", id);
        mParams.put("sceneName", sceneName);
        mParams.put("sceneControl", sceneControl);
        mParams.put("scDsc", scDsc);
        postRequest(mParams, getBaseServer(pCtx)  + "/app/scene/bizCustomScene/updateScene", pCtx, mCallback,
            EntityBase222.class);
    }

    /**
     * 场景信息查询
     */
    public void postGetSceneGroupList(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Parsed as a list of SetSceneResultBean, the same bean type that saveScene returns for a
        // single record.
        postRequestList(mParams, getBaseServer(pContext)  + "/app/scene/bizCustomScene/getSceneList", pContext,
            mCallback, SetSceneResultBean.class);
    }

    /**
     * 读取设备联动信息的服务
     */
    public void postGetLinkageList(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Empty form body; the list comes back parsed element by element into LinkageBean.
        postRequestList(mParams, getBaseServer(pContext)  + "/wl/alink/getAlinkList", pContext, mCallback,
            LinkageBean.class);
    }

    /**
     * 保存联动的服务
     */
    public void postSaveLinkage(String name, String floorId, String areaId, String ifCt, String ifctDsc, String ifCs,
        String ifcsDsc, String eps, String epsDsc, String msgType, String alarm, String epids, boolean isSceneLinkage,
        String oid, String val, String cmdEpid, String ifSn, Context pContext, final RequestCallBack mCallback) {
        // loopj's RequestParams.put skips null values, so any null argument below is left out of
        // the form entirely instead of being sent as an empty field.
        RequestParams mParams = new RequestParams();
        // New linkages are created enabled; only the update variant lets the caller choose the
        // enable flag.
        mParams.put("enable", "1");
        mParams.put("name", name);
        mParams.put("floorId", floorId);
        mParams.put("areaId", areaId);
        mParams.put("ifCt", ifCt);
        mParams.put("ifctDsc", ifctDsc);
        mParams.put("ifCs", ifCs);
        mParams.put("ifcsDsc", ifcsDsc);
        mParams.put("eps", eps);
        // The caller's epsDsc argument is sent under the key epsDescribe, not epsDsc.
        mParams.put("epsDescribe", epsDsc);
        mParams.put("msgType", msgType);
        mParams.put("alarm", alarm);
        mParams.put("epids", epids);
        // Because put skips nulls, the elemType key is absent from device linkages and present
        // with "01" only for scene linkages.
        mParams.put("elemType", isSceneLinkage ? "01" : null);// 如果是场景联动传01，是设备或者单设备联动，传null
        mParams.put("oid", oid);
        mParams.put("val", val);
        mParams.put("cmdEpid", cmdEpid);
        mParams.put("ifSn", ifSn);
        postRequest(mParams, getBaseServer(pContext)  + "/wl/alink/saveAlink", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * 修改联动的服务
     */
    public void postModifyLinkage(String enable, String id, String name, String floorId, String areaId, String ifCt,
        String ifctDsc, String ifCs, String ifcsDsc, String eps, String epsDsc, String msgType, String alarm,
        String epids, boolean isSceneLinkage, String oid, String val, String cmdEpid, String ifSn, String alid,
        Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Here the enable flag comes from the caller, which lets one call both edit and disable a
        // linkage.
        mParams.put("enable", enable);
        mParams.put("id", id);
        mParams.put("name", name);
        mParams.put("floorId", floorId);
        mParams.put("areaId", areaId);
        mParams.put("ifCt", ifCt);
        mParams.put("ifctDsc", ifctDsc);
        mParams.put("ifCs", ifCs);
        mParams.put("ifcsDsc", ifcsDsc);
        mParams.put("eps", eps);
        mParams.put("epsDescribe", epsDsc);
        mParams.put("msgType", msgType);
        mParams.put("alarm", alarm);
        mParams.put("epids", epids);
        mParams.put("elemType", isSceneLinkage ? "01" : null);// 如果是场景联动传01，是设备或者单设备联动，传null
        mParams.put("oid", oid);
        mParams.put("val", val);
        mParams.put("cmdEpid", cmdEpid);
        mParams.put("ifSn", ifSn);
        // alid is added only when non-empty. An empty or null value leaves the key out, so the
        // server receives no alid field.
        if (!StringUtils.isEmpty(alid)) {
            mParams.put("alid", alid);
        }
        postRequest(mParams, getBaseServer(pContext)  + "/wl/alink/updateAlink", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * 修改联动的服务
     */
    public void postModifyLinkage(String id, String name, String floorId, String areaId, String ifCt, String ifctDsc,
        String ifCs, String ifcsDsc, String eps, String epsDsc, String msgType, String alarm, String epids,
        boolean isSceneLinkage, String oid, String val, String cmdEpid, String ifSn, String alid, Context pContext,
        final RequestCallBack mCallback) {
        // Keeps the older signature working by forcing enable to "1". Updating through this
        // overload therefore re-enables a disabled linkage.
        postModifyLinkage("1", id, name, floorId, areaId, ifCt, ifctDsc, ifCs, ifcsDsc, eps,
            epsDsc, msgType, alarm, epids, isSceneLinkage, oid, val, cmdEpid, ifSn, alid, pContext, mCallback);
    }

    /**
     * 删除设备联动信息
     */
    public void postDeleteLinkage(String id, Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("id", id);
        // The sn field is the constant Constant.DEFAULT_MAC, not a value tied to the linkage, so
        // callers cannot choose it.
        mParams.put("sn", Constant.DEFAULT_MAC);
        postRequest(mParams, getBaseServer(pContext)  + "/wl/alink/deleteAlink", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * 保存红外的信息
     */
    public void postUploadInfrared(String epid, String codeValue, Context pContext, final RequestCallBack mCallback) {
        // JSON is assembled by hand and each value is escaped by jsonText. For example, an epid of
        // ab"c becomes ab\"c inside the quotes, which keeps the body valid JSON.
        String params = String.format("{\"epid\":\"%s\",\"codeValue\":\"%s\"}", jsonText(epid), jsonText(codeValue));
        postRequestString(params, getBaseServer(pContext)  + "/wl/infra/saveInfo", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * A literal empty JSON object; the reply is parsed as InfraredValue.
     */
    public void postInfraedList(Context pContext, final RequestCallBack mCallback) {
        String params = "{}";
        postRequestString(params, getBaseServer(pContext)  + "/wl/infra/listInfo", pContext, mCallback,
            InfraredValue.class);
    }

    /**
     * 手机注册
     */
    public void postMobileRegister(String mobile, String shortMessage, String newPassword, Context pContext,
        final RequestCallBack mCallback) {
        // The request bean is serialised by fastjson, so field names follow RegisterReqBean's
        // properties rather than literals written here.
        RegisterReqBean mBean = new RegisterReqBean(mobile, shortMessage, newPassword);
        String params = JSON.toJSONString(mBean);
        postRequestString(params, getBaseServer(pContext) + "/wl/user/register", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * APP修改密码
     */
    public void postChangePwd(String oldPassword, String newPassword, Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("oldPassword", oldPassword);
        mParams.put("newPassword", newPassword);
        // Form fields are sent through the list helper, with EntityBase222 given as the element
        // type for parsing the reply.
        postRequestList(mParams, getBaseServer(pContext) + "/app/sys/user/modifyPwd4App", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * APP绑定手机
     */
    public void postBindPhone(String mobile, String shortMessage, String newPassword, Context pContext,
        final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("mobile", mobile);
        mParams.put("shortMessage", shortMessage);
        mParams.put("newPassword", newPassword);
        // Sends the new mobile, the SMS code and a password in one request, so the password is set
        // together with the mobile.
        postRequest(mParams, getBaseServer(pContext)  + "/app/sys/user/updateMbAndPwd", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * APP解绑手机
     */
    public void postUnBindPhone(Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // No parameters: the server unbinds the mobile of the session's user.
        postRequest(mParams, getBaseServer(pContext)  + "/app/sys/user/deleteMb", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * APP更新手机号码
     */
    public void postBindPhoneUpdate(String mobile, String shortMessage, String newPassword, Context pContext,
        final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("mobile", mobile);
        mParams.put("shortMessage", shortMessage);
        mParams.put("newPassword", newPassword);
        // The same three fields as postBindPhone, posted to the update-only endpoint.
        postRequest(mParams, getBaseServer(pContext)  + "/app/sys/user/updateMb", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * 忘记密码接口
     */
    public void postForgetPwd(String mobile, String shortMessage, String newPassword, Context pContext,
        final RequestCallBack mCallback) {
        // The JSON key order differs from the parameter order: newPassword fills "password" and
        // shortMessage fills "checkCode". Swapping the jsonText arguments would send the SMS code
        // as the password.
        String params = String.format("{\"mobile\": \"%s\", \"password\": \"%s\", \"checkCode\": \"%s\"}", jsonText(mobile),
            jsonText(newPassword), jsonText(shortMessage));

        postRequestString(params, getBaseServer(pContext) + "/wl/user/resetPwd", pContext, mCallback,
            EntityBase222.class);
    }

    /**
     * 发送验证码接口
     */
    public void getPhoneCode(String mobile, String msgType, Context context, final RequestCallBack mCallback) {
        ForgetMsgReqBean reqBean = new ForgetMsgReqBean(mobile, msgType);
        // Serialises ForgetMsgReqBean. getRegisterPhoneCode posts to the same sendMsg endpoint
        // with a different bean class, so any difference between the two requests comes only from
        // how those beans serialise.
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/user/sendMsg", context, mCallback,
            EntityBase222.class);
    }

    /**
     * 获取注册时发送验证码请求
     */
    public void getRegisterPhoneCode(String mobile, String msgType, Context context,
        final RequestCallBack mCallback) {
        RegisterPhoneCodeReqBean reqBean = new RegisterPhoneCodeReqBean(mobile, msgType);
        // The same endpoint as getPhoneCode; only the request bean class differs.
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/user/sendMsg", context, mCallback,
            EntityBase222.class);
    }

    /**
     * 提醒列表信息
     */
    public void postGetRemiderMsgList(String dateStr, int pageNum, Context pContext, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // add appends a value rather than replacing one. Since mParams is new, the result matches
        // put: one dateStr field.
        mParams.add("dateStr", dateStr);
        postRequestList(mParams, getBaseServer(pContext)  + "/app/alarm/remind/bizAlarmRemind/getRemindList",
            pContext, mCallback, ReminderBean.class);
    }

    /**
     * 彩灯图案列表查询接口
     */
    public void queryColouredLightPlan(String epid, Context context, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        // Parsed as a list of ColouredLightPlan entries for the given epid.
        mParams.put("epid", epid);
        postRequestList(mParams, getBaseServer(context)  + "/app/lightCfg/lon/getCfgList", context, mCallback,
            ColouredLightPlan.class);
    }

    /**
     * 彩灯图案保存接口
     */
    public void saveColouredLightPlan(String floorId, String areaId, String pid, String name, String epid, String oid,
        String acts, Context context, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("floorId", floorId);
        mParams.put("areaId", areaId);
        // type is fixed at "1". The remaining fields describe the plan's location, identity and
        // actions.
        mParams.put("type", "1");
        mParams.put("pid", pid);
        mParams.put("name", name);
        mParams.put("epid", epid);
        mParams.put("oid", oid);
        mParams.put("acts", acts);
        postRequest(mParams, getBaseServer(context)  + "/app/lightCfg/lon/saveCfg", context, mCallback,
            ColorLightSaveResultBean.class);
    }

    /**
     * 彩灯删除接口
     */
    public void deleteColouredLightPlan(String epid, String pid, Context context, final RequestCallBack mCallback) {
        RequestParams mParams = new RequestParams();
        mParams.put("epid", epid);
        // Both epid and pid are needed to identify which plan of which device to delete.
        mParams.put("pid", pid);
        postRequest(mParams, getBaseServer(context)  + "/app/lightCfg/lon/deleteCfg", context, mCallback,
            EntityBase222.class);
    }
    /**
     * 版本升级查询
     */
    public void checkVersion(Context context, final RequestCallBack mCallback) {
        // The current version is sent prefixed with "v". A ConcurrentModificationException thrown
        // while building or dispatching the request is caught and discarded, so in that case the
        // callback is not invoked at all.
        try {
            // For example, a versionName of 2.3.1 becomes "v2.3.1" in currentVersion, alongside
            // fixed softwareType and subType values.
            String params = String.format(
                "{\"softwareType\" : \"Android\", \"subType\": \"FiiRee\", \"currentVersion\": \"%s\"}",
                "v" + APPVersionUtils.getVersionName(context));
            postRequestString(params, getBaseServer(context)  + "/wl/file/getSoftwareVersion", context, mCallback,
                VersionResultBean.class);
        } catch (ConcurrentModificationException e) {
            // 忽略该异常
        }
    }

    public void checkVersionWithoutToken(Context context, RequestCallBack callBack) {
        // Only currentVersion is sent, with the same "v" prefix as checkVersion, and it goes to
        // the getAppVersion endpoint.
        String params =
            String.format("{\"currentVersion\": \"%s\"}", "v" + APPVersionUtils.getVersionName(context));
        postRequestString(params, getBaseServer(context)  + "/wl/file/getAppVersion", context, callBack,
            VersionResultBean.class);
    }

    /**
     * 开关统计列表
     */
    public void getPowerList(String epid, String period, String start, String end, Context context, RequestCallBack callBack) {
        // Period and the start and end bounds are passed through as given; no format check is made
        // here.
        RequestParams params = new RequestParams();
        params.put("epid", epid);
        params.put("period", period);
        params.put("start", start);
        params.put("end", end);
        postRequest(params, getBaseServer(context)  + "/app/airswitch/getPowerStat", context, callBack,
                PowerBean.class);
    }

    /**
     * 获取今天的耗电量
     * @param context
     * @param callBack
     */
    public void getPowerListToday(Context context, RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        // Empty parameters: the server chooses the day, and the reply shares PowerBean with
        // getPowerList.
        postRequest(params, getBaseServer(context)  + "/app/airswitch/getPowerStatToday", context, callBack,
                PowerBean.class);
    }

    /**
     * 获取海康威视门禁token
     * @param context
     * @param callBack
     */
    public void getHikToken(Context context, RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        // Sent through getRequestLocal, the same helper as registerJPush and logout, rather than
        // the post helpers.
        getRequestLocal(params, getBaseServer(context)  + "/app/intercom/getIntercomToken", context, callBack,
                HikBean.class);
    }

    /**
     * 极光推送信息
     * @param context
     * @param callBack
     */
    public void registerJPush(Context context, String registrationId, String appType, RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        // registrationId and appType are passed as form fields. The reply is only checked as
        // EntityBase222.
        params.put("registrationId", registrationId);
        params.put("appType", appType);
        getRequestLocal(params, getBaseServer(context)  + "/app/jiguang/user/bizJiguangUserRel/saveRegId", context, callBack,
                EntityBase222.class);
    }

    /**
     * 腾讯推送信息上传
     *
     * @param context
     * @param accessToken
     * @param callBack
     */
    public void registerTPush(Context context, String accessToken, RequestCallBack callBack) {
        // Only the registration id goes through jsonText; appType and serverType are literals.
        // mobileType is the device brand from Build.BRAND in lower case, concatenated into the
        // format pattern.
        String params =
            String.format("{\"registrationId\": \"%s\"," +
                    "\"appType\": \"Android\"," +
                    "\"serverType\": \"tpns\"," +
                    "\"mobileType\": \"" + Build.BRAND.toLowerCase() + "\"}",
                jsonText(accessToken));
        postRequestString(params, getBaseServer(context) + "/wl/service/push/saveRegId", context, callBack,
            EntityBase222.class);
    }

    /**
     * 海康威视开门
     * @param context
     * @param devId
     * @param callBack
     */
    public void hikOpenDoor(Context context, String devId, RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("deviceSerial", devId);
        params.put("cmd", "open");
        // This call goes straight to an external device-cloud API, not to getBaseServer, and
        // passes an explicit form content type to hikPostRequest. cmd "open" is the action
        // requested for the given device serial.
        hikPostRequest(params, "https://open.ys7.com/api/v3/device/acs/remote/door", "application/x-www-form-urlencoded",
                context, callBack,
                HikOpenDoorBean.class);
    }

    /**
     * 获取猫眼状态
     * @param context
     * @param devId
     * @param callBack
     */
    public void getCallStatus(Context context, String devId, RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("deviceSerial", devId);
        // Also sent directly to the external device-cloud API, with only the device serial as a
        // form field.
        hikPostRequest(params, "https://open.ys7.com/api/v3/device/acs/videoIntercom/callStatus",
                "application/x-www-form-urlencoded", context, callBack,
                CallStatusBean.class);
    }

    /**
     * Builds the join request from a search result, copying five fields. Unlike the NodeInfo
     * variant it sets no realSn and no device key.
     */
    public void getEpidByHttp(Context context, MqttBleSearchInfo info, RequestCallBack callBack) {
        JoinMeshBean joinBean = new JoinMeshBean();
        joinBean.setDevId(info.getDevId());
        joinBean.setModel(info.getModel());
        joinBean.setElemType(info.getElemType());
        joinBean.setDevMac(info.getDevMac());
        joinBean.setUuid(info.getUuid());
        postRequestString(JSON.toJSONString(joinBean), getBaseServer(context) + "/wl/element/join", context, callBack,
                OnlyEpidResBean.class);
    }

    /**
     * 获取添加Mesh设备的epid
     * @param context
     * @param info
     * @param gwMac
     * @param callBack
     */
    public void getEpidByHttp(Context context, NodeInfo info, String gwMac, RequestCallBack callBack){
        // The device UUID bytes become an upper-case hex string. The substrings below index that
        // string, so a UUID shorter than six bytes (twelve hex characters) would throw
        // StringIndexOutOfBoundsException.
        String uuidStr = MeshUtils.bytesToHex(info.deviceUUID).toUpperCase();
        // Hex characters 10–11 are UUID byte 5, used as elemType, and characters 8–9 are byte 4,
        // used as subEParam.
        String elemType = uuidStr.substring(10, 12);
        String subEParam = uuidStr.substring(8, 10);
        JoinMeshBean joinBean = new JoinMeshBean();
        joinBean.setRealSn(gwMac);
        joinBean.setDevId(String.valueOf(info.meshAddress));
        // The model string is built from the two UUID bytes. For example, byte 4 = 03 and byte 5 =
        // 02 give "0x01" + "02" + "86" + "03" = "0x01028603", the same model getGroupEpidByHttp
        // sends.
        joinBean.setModel("0x01" + elemType + "86" + subEParam);
        joinBean.setElemType(elemType);
        joinBean.setDevMac(info.getDevMac());
        joinBean.setUuid(uuidStr);
        // A null or zero-length deviceKey shows a toast and returns before any request. The
        // callback is not called, so callers waiting on it get no result.
        if (info.deviceKey == null) {
            BdToastUtil.show("设备deviceKey为空");
            return;
        }else if (info.deviceKey.length == 0) {
            BdToastUtil.show("设备deviceKey为空");
            return;
        } else {
            joinBean.setDevKey(MeshUtils.bytesToHex(info.deviceKey).toUpperCase());
        }
        // Sent to the same join endpoint as the other getEpidByHttp overload, but also carrying
        // realSn set to the gateway MAC and the hex device key.
        postRequestString(JSON.toJSONString(joinBean), getBaseServer(context) + "/wl/element/join", context, callBack,
                OnlyEpidResBean.class);
    }

    /**
     * 获取添加蓝牙网关下组的epid
     * @param devId
     * @param etype
     */
    public void getGroupEpidByHttp(Context context, String devId, String etype, RequestCallBack callBack) {
        // etype must parse as an integer. Null or non-numeric text throws NumberFormatException,
        // while "2" and "02" both pass the check.
        if (Integer.parseInt(etype) == 2) {
            JoinMeshBean joinBean = new JoinMeshBean();
            joinBean.setDevId(devId);
            // Group joins use a fixed model and elemType and set groupFlag "1", so only the devId
            // varies per call.
            joinBean.setModel("0x01028603");
            joinBean.setElemType("02");
            joinBean.setGroupFlag("1");
            postRequestString(JSON.toJSONString(joinBean), getBaseServer(context) + "/wl/element/join", context, callBack,
                    OnlyEpidResBean.class);
        } else {
            // Other element types only show a toast; no request is made and the callback is not
            // called.
            BdToastUtil.show("未适配");
        }
    }

    /**
     * 修改设备名称接口修改
     */
    public void modifyDeviceName(Context context, String epid, String name, RequestCallBack callBack) {
        // Passes "" for the area and null for the icon. modifyDeviceInfo skips empty values, so
        // only the name is written.
        modifyDeviceInfo(context, epid, "", name, null, callBack);
    }

    /**
     * 修改设备所在区域
     * @param context
     * @param epid
     * @param roomId
     * @param callBack
     */
    public void modifyDeviceArea(Context context, String epid, String roomId, RequestCallBack callBack) {
        // Defaults moveSub to "1"; the four-argument form below lets the caller choose it.
        modifyDeviceInfo(context, epid, roomId, "", null, "1", callBack);
    }

    /**
     * 修改设备所在区域
     * @param context
     * @param epid
     * @param roomId
     * @param moveSub
     * @param callBack
     */
    public void modifyDeviceArea(Context context, String epid, String roomId, String moveSub, RequestCallBack callBack) {
        // The name is empty and the icon null, so only the area index and the caller's moveSub are
        // set.
        modifyDeviceInfo(context, epid, roomId, "", null, moveSub, callBack);
    }

    /**
     * 修改设备图标接口
     */
    public void modifyDeviceIcon(Context context, String epid, String iconIndex, RequestCallBack callBack) {
        // Only the icon index is set, and it is carried inside appExtend.
        modifyDeviceInfo(context, epid, "", "", iconIndex, callBack);
    }

    /**
     * 修改前端所有属性接口
     */
    public void modifyDeviceInfo(Context context, String epid, String areaIndex, String name, String iconIndex, RequestCallBack callBack) {
        // Passes an empty moveSub, so that field is left out of the update.
        modifyDeviceInfo(context, epid, areaIndex, name, iconIndex, "", callBack);
    }

    /**
     * 修改前端所有属性接口
     */
    public void modifyDeviceInfo(Context context, String epid, String areaIndex, String name, String iconIndex, String moveSub, RequestCallBack callBack) {
        // Sends only the fields that are non-empty, so callers can change one attribute without
        // overwriting the others. epid is set unconditionally.
        MqttBleDevUpdateBean bleDevUpdateBean = new MqttBleDevUpdateBean();
        bleDevUpdateBean.setEpid(epid);

        // StringUtils.isEmpty is used so that both null and "" mean "leave unchanged".
        if (!StringUtils.isEmpty(areaIndex)) {
            bleDevUpdateBean.setAreaIndex(areaIndex);
        }
        if (!StringUtils.isEmpty(name)) {
            bleDevUpdateBean.setName(name);
        }
        if (!StringUtils.isEmpty(iconIndex)) {
            // The icon is sent as one AppExtIBean named iconIndex, with empty command oid and
            // value.
            AppExtIBean ext = new AppExtIBean();
            ext.setValue(iconIndex);
            ext.setName("iconIndex");
            ext.setCmdOid("");
            ext.setCmdVal("");

            List<AppExtIBean> list = new ArrayList<>();
            list.add(ext);
            // appExtend is given the list as JSON text produced by JSONArray.toJSONString, not as
            // a nested object.
            bleDevUpdateBean.setAppExtend(JSONArray.toJSONString(list));
        }
        // moveSub is sent only when non-empty; modifyDeviceArea supplies it.
        if (!StringUtils.isEmpty(moveSub)) {
            bleDevUpdateBean.setMoveSub(moveSub);
        }

        String params = JSON.toJSONString(bleDevUpdateBean);
        postRequestString(params, getBaseServer(context) + "/wl/element/update", context, callBack,
                OnlyEpidResBean.class);
    }

    /**
     * 修改设备的rgbcw类型
     */
    public void modifyRgbcwType(Context context, String epid, String type, RequestCallBack callBack) {
        // Only epid is always set; a null or empty type sends an update that changes nothing else.
        MqttBleDevUpdateBean bleDevUpdateBean = new MqttBleDevUpdateBean();
        bleDevUpdateBean.setEpid(epid);

        // The type is carried the same way as the icon in modifyDeviceInfo, as a single appExtend
        // entry, here named rgbcwType.
        if (!StringUtils.isEmpty(type)) {
            AppExtIBean ext = new AppExtIBean();
            ext.setValue(type);
            ext.setName("rgbcwType");
            ext.setCmdOid("");
            ext.setCmdVal("");

            List<AppExtIBean> list = new ArrayList<>();
            list.add(ext);
            bleDevUpdateBean.setAppExtend(JSONArray.toJSONString(list));
        }

        String params = JSON.toJSONString(bleDevUpdateBean);
        postRequestString(params, getBaseServer(context) + "/wl/element/update", context, callBack,
                OnlyEpidResBean.class);
    }

    /**
     * Timestamp of the last configuration push that passed the throttle, shared by updateXml and
     * updateXmlForSingle. It starts at 0, so the first call passes, since the current time minus 0
     * is far above 3000 ms.
     */
    private long currentTime;

    /**
     * Pushes configuration parts to the server's save-and-apply endpoint. applyXml is sent as
     * saveOnly, and xmlType lists the config parts, for example "dev,app".
     */
    public void updateXml(Context context, String applyXml, String xmlType, RequestCallBack callBack) {
        // While BLE is connected, the request is replaced by updateXmlBleConnect, which always
        // sends "dev,app" and its own callback. The caller's xmlType and callback are then
        // ignored.
        if (CommonToolUtils.isBleConnect()) {
            updateXmlBleConnect(context);
            return;
        }
        // Only calls with applyXml "false" are throttled and stamp currentTime; saveOnly "true"
        // calls skip the timestamp check entirely.
        if ("false".equals(applyXml)) {
            // For example, a pass at time 10 000 ms stores 10 000. A call at 12 000 (difference 2
            // 000) returns silently without calling the callback, and one at 13 000 (difference 3
            // 000) proceeds.
            if (System.currentTimeMillis() - currentTime < 3000) {
                return;
            }
            currentTime = System.currentTimeMillis();
            // The application-wide update flag is raised only when a throttled push actually goes
            // out.
            MyApplication.getInstance().setUpdateXml(true);
        }
        MqttBleJoinSaveApplyBean applySaveData = new MqttBleJoinSaveApplyBean();
        applySaveData.setSaveOnly(applyXml);
        applySaveData.setCfg(xmlType);
        // A substring test, so "dev,app" and "dev,app,user" post event 61 and "app" or "ble" do
        // not. The event is posted before the request is sent.
        if (xmlType.contains("dev")) {
            EventBus.getDefault().post(new MessageEvent(61, null));
        }
        postSaveAndApply(JSON.toJSONString(applySaveData), getBaseServer(context) + "/wl/config/saveAndApply", context, callBack, EntityBase222.class);
    }

    public void updateXml(Context context, RequestCallBack callBack) {
        // Full device-and-app push, subject to the throttle.
        updateXml(context, "false", "dev,app", callBack);
    }

    public void updateXmlOnlyDeviceInfo(Context context, RequestCallBack callBack) {
        // saveOnly "true" with cfg "app", so this variant bypasses the throttle.
        updateXml(context,"true", "app", callBack);
    }

    public void updateXmlWithDev(Context context, RequestCallBack callBack) {
        // Adds the user section to the device-and-app push.
        updateXml(context, "false", "dev,app,user", callBack);
    }

    public void updateBleList(Context context, RequestCallBack callBack) {
        // Pushes only the BLE section. It is throttled, but it does not post event 61.
        updateXml(context, "false", "ble", callBack);
    }

    public void updateXmlApp(Context context) {
        // Passes a null callback, so the BaseApi helper must cope with having no callback here.
        updateXml(context, "false", "app", null);
    }

    /**
     * Calls the apply endpoint directly, with no throttle, no BLE-connection check and no saveOnly
     * field. The device MAC limits the apply to that device.
     */
    public void updateBle(Context context, String devMac, RequestCallBack callBack) {
        MqttBleJoinSaveApplyBean applySaveData = new MqttBleJoinSaveApplyBean();
        applySaveData.setCfg("ble");
        applySaveData.setDevMac(devMac);
        postRequestString(JSON.toJSONString(applySaveData), getBaseServer(context) + "/wl/config/apply",  context, callBack, EntityBase222.class);
    }

    /**
     * Unlike updateXml, the throttle is checked and stamped before the BLE check. A call diverted
     * to the BLE path still resets currentTime.
     */
    public void updateXmlForSingle(Context context, String xmlType, String devMac, RequestCallBack callBack) {
        if (System.currentTimeMillis() - currentTime < 3000) {
            return;
        }
        currentTime = System.currentTimeMillis();
        if (CommonToolUtils.isBleConnect()) {
            updateXmlBleConnect(context);
            return;
        }
        // Raised only after passing the throttle and the BLE check, just before the request is
        // built.
        MyApplication.getInstance().setUpdateXml(true);
        MqttBleJoinSaveApplyBean applySaveData = new MqttBleJoinSaveApplyBean();
        applySaveData.setSaveOnly("false");
        applySaveData.setCfg(xmlType);
        // devMac restricts the push to one device; otherwise the body matches updateXml's
        // unthrottled fields.
        applySaveData.setDevMac(devMac);
        if (xmlType.contains("dev")) {
            EventBus.getDefault().post(new MessageEvent(61, null));
        }
        postSaveAndApply(JSON.toJSONString(applySaveData), getBaseServer(context) + "/wl/config/saveAndApply", context,
                callBack, EntityBase222.class);
    }

    /**
     * 蓝牙连接时保存设备信息
     * @param context
     */
    public void updateXmlBleConnect(Context context) {
        // Used while a BLE connection is active. It always pushes "dev,app" with saveOnly "false",
        // bypassing the throttle, and uses its own callback instead of the caller's.
        MqttBleJoinSaveApplyBean applySaveData = new MqttBleJoinSaveApplyBean();
        applySaveData.setSaveOnly("false");
        applySaveData.setCfg("dev,app");
        postSaveAndApply(JSON.toJSONString(applySaveData), getBaseServer(context) + "/wl/config/saveAndApply", context,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String status, Object object) throws Exception {
                        EntityBase222 responseData = (EntityBase222) object;
                        // Only a status of "0" posts MessageEvent 25 so other components can
                        // react. Any other status is ignored.
                        if ("0".equals(responseData.getStatus())) {
                            EventBus.getDefault().post(new MessageEvent(25, null));
                        }
                    }

                    @Override
                    public void onFailure(String status, Object object) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                }, EntityBase222.class);
    }

    /**
     * 删除设备接口修改
     */
    public void deleteDevice(Context context, String epid, RequestCallBack callBack) {
        // OnlyEpidResBean is used here as the request body, so only epid is serialised.
        OnlyEpidResBean reqBean = new OnlyEpidResBean();
        reqBean.setEpid(epid);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/element/delete", context, callBack,
                OnlyEpidResBean.class);
    }

    public void getFloorList(Context context, RequestCallBack callBack) {
        String params = "{}";
        // A literal empty object; the server scopes the floor list by session.
        postRequestString(params, getBaseServer(context) + "/wl/position/floor/list", context, callBack,
                GetFloorListResBean.class);
    }

    public void addFloor(Context context, String name, RequestCallBack callBack) {
        // The update bean is reused for creation with only floorName set; floorIndex stays unset
        // so the server assigns it.
        AreaManagerUpdateFloorBean reqBean = new AreaManagerUpdateFloorBean();
        reqBean.setFloorName(name);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/position/floor/add", context, callBack,
                AreaManagerAddFloorBean.class);
    }

    public void delFloor(Context context, String floorId, RequestCallBack callBack) {
        // Only floorIndex is set, so the serialised body identifies the floor and carries no name.
        AreaManagerUpdateFloorBean reqBean = new AreaManagerUpdateFloorBean();
        reqBean.setFloorIndex(floorId);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/position/floor/delete", context, callBack,
                EntityBase222.class);
    }

    public void modifyFloor(Context context, String floorId, String floorName, RequestCallBack callBack) {
        // Both index and new name are set; the index chooses the floor to rename.
        AreaManagerUpdateFloorBean reqBean = new AreaManagerUpdateFloorBean();
        reqBean.setFloorIndex(floorId);
        reqBean.setFloorName(floorName);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/position/floor/update", context, callBack,
                EntityBase222.class);
    }

    public void getAreaList(Context context, RequestCallBack callBack) {
        AreaManagerReqBean reqBean = new AreaManagerReqBean();
        reqBean.setFloorIndex("");
        String params = "{}";
        postRequestString(params, getBaseServer(context) + "/wl/position/area/list", context, callBack,
                GetAreaListResBean.class);
    }

    public void addRoom(Context context, String floorIndex, String areaType, String areaName,
            RequestCallBack callBack) {
        // floorIndex, areaName and areaType are all taken from the caller; the reply carries the
        // created room as AreaManagerAddRoomBean.
        AreaManagerUpdateRoomBean bean = new AreaManagerUpdateRoomBean();
        bean.setFloorIndex(floorIndex);
        bean.setAreaName(areaName);
        bean.setAreaType(areaType);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/position/area/add", context, callBack,
                AreaManagerAddRoomBean.class);
    }

    public void addRoom(Context context, String areaName, RequestCallBack callBack) {
        // Convenience form that puts the room on floor "1" with area type "1".
        addRoom(context, "1", "1", areaName, callBack);
    }

    public void delRoom(Context context, String areaIndex, RequestCallBack callBack) {
        // Defaults floorIndex to "1", matching the addRoom shortcut.
        delRoom(context, "1", areaIndex, callBack);
    }

    public void delRoom(Context context, String floorIndex, String areaIndex, RequestCallBack callBack) {
        // Floor and area index together identify the room to delete.
        AreaManagerUpdateRoomBean bean = new AreaManagerUpdateRoomBean();
        bean.setFloorIndex(floorIndex);
        bean.setAreaIndex(areaIndex);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/position/area/delete", context, callBack,
                EntityBase222.class);
    }

    public void modifyRoom(Context context, String floorIndex, String areaIndex, String areaName,
            RequestCallBack callBack) {
        // Index fields identify the room; only areaName is changed.
        AreaManagerUpdateRoomBean bean = new AreaManagerUpdateRoomBean();
        bean.setFloorIndex(floorIndex);
        bean.setAreaIndex(areaIndex);
        bean.setAreaName(areaName);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/position/area/update", context, callBack,
                EntityBase222.class);
    }

    public void modifyRoom(Context context, String areaIndex, String areaName, RequestCallBack callBack) {
        // Defaults floorIndex to "1", the same as the other room shortcuts.
        modifyRoom(context, "1", areaIndex, areaName, callBack);
    }

    public void getWeather(Context context, RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        // Empty form parameters; location is left to the server.
        postRequest(params, getBaseServer(context)  + "/app/utilservice/weatherinfo/get", context, callBack,
                WeatherBean.class);
    }

    public void addScene(Context context, MqttSceneAddBean _bean, RequestCallBack callBack) {
        // The whole scene bean is serialised; the reply, parsed as EpidValResBean, carries the new
        // scene's identifiers.
        String params = JSON.toJSONString(_bean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/add", context, callBack,
                EpidValResBean.class);
    }

    public void delScene(Context context, String epid, String val, RequestCallBack callBack) {
        // An empty or null epid returns before any request and without calling the callback.
        if (StringUtils.isEmpty(epid)) {
            return;
        }
        SceneDelBean bean = new SceneDelBean();
        bean.setEpid(epid);
        bean.setVal(val);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/delete", context, callBack,
                EntityBase222.class);
    }

    public void updateScene(Context context, MqttSceneAddBean _bean, RequestCallBack callBack) {
        // Sends the full bean to the update path; the reply is only a status.
        String params = JSON.toJSONString(_bean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/update", context, callBack,
                EntityBase222.class);
    }

    public void getSceneList(Context context, RequestCallBack callBack) {
        String params = "{}";
        // A literal empty object; the reply is parsed as SceneListBean, as in getDaliSceneList.
        postRequestString(params, getBaseServer(context) + "/wl/scene/list", context, callBack, SceneListBean.class);
    }

    public void joinGateway(Context context, JoinGatewayBean _bean, RequestCallBack callBack) {
        // The gateway join bean is serialised as is, and the reply is only a status.
        String params = JSON.toJSONString(_bean);
        postRequestString(params, getBaseServer(context) + "/wl/device/join", context, callBack,
                EntityBase222.class);

    }

    public void deleteGateway(Context context, String devMac, RequestCallBack callBack) {
        // Only the gateway MAC is sent, escaped by jsonText.
        String params = String.format("{\"devMac\": \"%s\"}", jsonText(devMac));
        postRequestString(params, getBaseServer(context) + "/wl/device/delete", context, callBack,
                EntityBase222.class);
    }

    public void modifyIsHidden(Context context, String epid, String isHidden, RequestCallBack callBack) {
        // isHidden is passed as text through setHidden, so its form is whatever the caller
        // supplies.
        IsHiddenReqBean bean = new IsHiddenReqBean();
        bean.setEpid(epid);
        bean.setHidden(isHidden);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/element/hide", context, callBack,
                EntityBase222.class);
    }

    public void logout(Context context, RequestCallBack callBack) {
        // A GET through getRequestLocal with empty parameters; no local state is cleared here.
        getRequestLocal(new RequestParams(), getBaseServer(context)  + "/wl/user/logout",
                context, callBack,
                EntityBase222.class);
    }

    public void getPanelList(Context context, String epid, RequestCallBack callBack) {
        // The epid-only bean is the request body for listing a panel's key bindings.
        OnlyEpidResBean reqBean = new OnlyEpidResBean();
        reqBean.setEpid(epid);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/keypad/list", context, callBack,
                PanelListResBean.class);
    }

    /**
     * Sets the binding's dst before saving. Action "11" leaves dst untouched, "255" clears it, and
     * other actions derive it from the gateways of the target (bean.epid) and actor devices found
     * in IndexUtil.
     */
    public void updatePanelInfo(Context context, PanelUpdateReqBean bean, RequestCallBack callBack) {
        // getAction is dereferenced directly, so the bean's action must be non-null.
        // tempScenePadUpdate uses "11".equals(...) and tolerates null.
        if (!bean.getAction().equals("11")) {
            if (bean.getAction().equals("255")) {
                bean.setDst("");
            } else {
                // If either device is missing from the local index, dst is left as the caller set
                // it.
                DeviceViewBean targetDevice = IndexUtil.getDeviceByEpid(bean.getEpid());
                DeviceViewBean actorDevice = IndexUtil.getDeviceByEpid(bean.getActor());
                if (targetDevice != null && actorDevice != null) {
                    // The target's gwMac must be non-null here, because it is dereferenced for the
                    // comparison.
                    if (targetDevice.getGwMac().equals(actorDevice.getGwMac())) {
                        // The actor's parent is looked up through IndexUtil. A missing parent, or
                        // a model outside the listed cases, leaves dst as it was.
                        DeviceViewBean actorParentDevice = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(actorDevice.getEpid()));
                        if (actorParentDevice != null) {
                            String deviceType = actorParentDevice.getModel();
                            switch (deviceType) {
                                case "0x01FD8602":
                                case "0x01FD8670":
                                case "0x01FD86A1":
                                case "0x01FD8711":
                                case "0x01FD87A1":
                                    bean.setDst(actorDevice.getGwMac());  //同网关时，父设备为这些型号需指定dst
                                    break;
                            }
                        }
                    } else {
                        bean.setDst(actorDevice.getGwMac());  //跨网关绑定时传目标设备所在网关mac
                    }
                    // Checked after the gateway logic, so this target model clears dst even when
                    // the actor is on another gateway.
                    if (targetDevice.getModel().equals("0x010A8601")) {
                        bean.setDst("");
                    }
                }
            }
        }
        // The bean is serialised after dst has been adjusted, so the changes above are what gets
        // sent.
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/keypad/update", context, callBack,
                EntityBase222.class);
    }

    public void delPanelInfo(Context context, String epid, String keyId, RequestCallBack callBack) {
        // The caller's keyId is sent as the bean's index.
        PanelDelReqBean reqBean = new PanelDelReqBean();
        reqBean.setEpid(epid);
        reqBean.setIndex(keyId);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/keypad/delete", context, callBack,
                EntityBase222.class);
    }

    public void getGroupMemberList(Context context, String epid, RequestCallBack callBack) {
        // epid is passed as groupEpid, so the reply lists the members of that group.
        DeviceGroupMemberReqBean reqBean = new DeviceGroupMemberReqBean();
        reqBean.setGroupEpid(epid);
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/group/list", context, callBack,
                DeviceGroupMemberResBean.class);
    }

    /**
     * 分组里列表加设备
     * @param context
     * @param groupEpid
     * @param memberEpid
     * @param callBack
     */
    public void groupMemberAdd(Context context, String groupEpid, String memberEpid, RequestCallBack callBack) {

        // 分组里列表加设备
        String params = String.format("{\"groupEpid\": \"%s\", \"memberEpid\": \"%s\"}", jsonText(groupEpid), jsonText(memberEpid));
        // Adds one member per call; both ids are escaped by jsonText.
        postRequestString(params, getBaseServer(context) + "/wl/group/add", context, callBack,
                EntityBase222.class);
    }

    /**
     * 分组里列表删除设备
     * @param context
     * @param groupEpid
     * @param memberEpid
     * @param callBack
     */
    public void groupMemberDelete(Context context, String groupEpid, String memberEpid, RequestCallBack callBack) {

        // 分组里列表删设备
        String params = String.format("{\"groupEpid\": \"%s\", \"memberEpid\": \"%s\"}", jsonText(groupEpid), jsonText(memberEpid));
        // Same body as groupMemberAdd, posted to the delete path.
        postRequestString(params, getBaseServer(context) + "/wl/group/delete", context, callBack,
                EntityBase222.class);
    }

    public void getThirdDeviceList(Context context, RequestCallBack callBack) {
        // Lists the supported models; getThirdDeviceDetail fetches one by modelUuid.
        String params = "{}";
        postRequestString(params, getBaseServer(context) + "/wl/model/list", context, callBack,
                GetThirdDeviceListResBean.class);
    }

    public void getThirdDeviceDetail(Context context, String uuid, RequestCallBack callBack) {
        // The uuid argument is sent under the key modelUuid.
        String params = String.format("{\"modelUuid\" : \"%s\"}", jsonText(uuid));
        postRequestString(params, getBaseServer(context) + "/wl/model/detail", context, callBack,
                GetThirdDeviceDetailResBean.class);
    }

    public void saveThirdDevice(Context context, SaveThirdDeviceReqBean bean, RequestCallBack callBack) {
        // Created through the generic element add endpoint with the caller's bean as is.
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/element/add", context, callBack,
                EntityBase222.class);
    }

    public void createHome(Context context, String name, String desc, RequestCallBack callBack) {
        // Name and description are escaped by jsonText. A null value would be sent as the text
        // null.
        String params = String.format("{\"homeName\": \"%s\", \"homeDesc\": \"%s\"}", jsonText(name), jsonText(desc));
        postRequestString(params, getBaseServer(context) + "/wl/home/add", context, callBack,
                CreateHomeResBean.class);
    }

    public void getHomeList(Context context, RequestCallBack callBack) {
        String params = "{}";
        postRequestString(params, getBaseServer(context) + "/wl/home/listHomes", context, callBack,
                GetHomeListResBean.class);
    }

    public void setDefaultHome(Context context, String id, RequestCallBack callBack) {
        // The id is sent as homeId; the server stores it as the user's default home.
        String params = String.format("{\"homeId\": \"%s\"}", jsonText(id));
        postRequestString(params, getBaseServer(context) + "/wl/user/setDefaultHome", context, callBack,
                EntityBase222.class);
    }

    public void getHomeMemberList(Context context, String id, RequestCallBack callBack) {
        // Lists users of the given home; the same homeId key as setDefaultHome.
        String params = String.format("{\"homeId\": \"%s\"}", jsonText(id));
        postRequestString(params, getBaseServer(context) + "/wl/home/listUsers", context, callBack,
                GetHomeMemberListResBean.class);
    }

    public void enableHomeMember(Context context, String homeId, String userId, String bind_flag, RequestCallBack callBack) {
        // The bind_flag argument becomes the camelCase key bindFlag.
        String params = String.format("{\"homeId\": \"%s\", \"userId\": \"%s\", \"bindFlag\": \"%s\"}", jsonText(homeId), jsonText(userId), jsonText(bind_flag));
        postRequestString(params, getBaseServer(context) + "/wl/home/bind", context, callBack,
                EntityBase222.class);
    }

    public void leaveHome(Context context, RequestCallBack callBack) {
        // An empty body: the server removes the session user from the current home.
        String params = "{}";
        postRequestString(params, getBaseServer(context) + "/wl/home/leave", context, callBack,
                EntityBase222.class);
    }

    public void kickFromHome(Context context, String userId, RequestCallBack callBack) {
        // Only the user to remove is sent; the home is taken from the session.
        String params = String.format("{\"userId\": \"%s\"}", jsonText(userId));
        postRequestString(params, getBaseServer(context) + "/wl/home/kick", context, callBack,
                EntityBase222.class);
    }

    public void dissolveHome(Context context, RequestCallBack callBack) {
        // An empty body; the session's current home is deleted.
        String params = "{}";
        postRequestString(params, getBaseServer(context) + "/wl/home/delete", context, callBack,
                EntityBase222.class);
    }

    public void inviteHomeMember(Context context, String phoneNum, RequestCallBack callBack) {
        // Invites by mobile number; joinHomeMember later redeems the check code.
        String params = String.format("{\"mobile\" : \"%s\"}", jsonText(phoneNum));
        postRequestString(params, getBaseServer(context) + "/wl/home/invite", context, callBack,
                EntityBase222.class);
    }

    public void joinHomeMember(Context context, String code, RequestCallBack callBack) {
        // The code goes under checkCode, and the reply carries the joined home as JoinHomeResBean.
        String params = String.format("{\"checkCode\" : \"%s\"}", jsonText(code));
        postRequestString(params, getBaseServer(context) + "/wl/home/join", context, callBack,
                JoinHomeResBean.class);
    }

    public void updateHomeInfo(Context context, String homeId, String name, String desc, RequestCallBack callBack) {
        // All three values are required keys; empty ones are sent as empty strings rather than
        // left out.
        String params = String.format("{\"homeId\": \"%s\" , \"homeName\": \"%s\", \"homeDesc\": \"%s\"}", jsonText(homeId), jsonText(name), jsonText(desc));
        postRequestString(params, getBaseServer(context) + "/wl/home/update", context, callBack,
                EntityBase222.class);
    }

    public void updateHomeMemberInfo(Context context, String userId, String name, String usertype, RequestCallBack callBack) {
        // The same update endpoint as the bean overload below, with three fields built by hand.
        String params = String.format("{\"userId\": \"%s\" , \"name\": \"%s\", \"userType\": \"%s\"}", jsonText(userId), jsonText(name), jsonText(usertype));
        postRequestString(params, getBaseServer(context) + "/wl/user/update", context, callBack,
                EntityBase222.class);
    }

    public void updateHomeMemberInfo(Context context, UpdateHomeMemberReqBean bean, RequestCallBack callBack) {
        // Bean form of the member update; the fields come from UpdateHomeMemberReqBean's
        // serialisation.
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/user/update", context, callBack,
                EntityBase222.class);
    }

    public void updateHomeMqttInfo(Context context, MqttInfoReqBean bean, RequestCallBack callBack) {
        // The bean's fields overwrite the home's MQTT settings on the server.
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/home/updateMqttInfo", context, callBack,
                EntityBase222.class);
    }

    public void clearHomeMqttInfo(Context context, RequestCallBack callBack) {
        // Sends empty host and port to the same endpoint to clear the local MQTT settings.
        String params = "{\"mqttLocalHost\":\"\", \"mqttLocalPort\":\"\"}";
        postRequestString(params, getBaseServer(context) + "/wl/home/updateMqttInfo", context, callBack,
                EntityBase222.class);
    }

    /**
     * 获取蓝牙mesh信息
     */
    public void getBleMeshInfo(Context context, RequestCallBack callBack) {
        String params = "{}";
        // An unfiltered request with an empty object body.
        postRequestString(params, getBaseServer(context) + "/wl/config/getBleInfo", context, callBack,
                GetBleMeshInfoResBean.class);
    }

    /**
     * 获取蓝牙mesh信息
     */
    public void getBleMeshInfo(Context context, GetBleMeshReqBean reqBean, RequestCallBack callBack) {
        // With BLE connected, this returns before any request and the callback is not called. The
        // no-bean overload has no such check.
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        String params = JSON.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/config/getBleInfo", context, callBack,
                GetBleMeshInfoResBean.class);
    }

    public void getDevBleMeshInfo(Context context, String epid, RequestCallBack callBack) {
        // Per-element mesh info by epid; the reply is only checked as EntityBase222.
        String params = String.format("{\"epid\": \"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/bleMesh", context, callBack, EntityBase222.class);
    }

    public void getSoftwareVersion(Context context, String softwareType, String subType, String currentVersion,
            RequestCallBack callBack) {
        GetSoftwareVerReqBean bean = new GetSoftwareVerReqBean(softwareType, subType, currentVersion);
        // An empty or null current version is replaced with "0" before serialising.
        if (StringUtils.isEmpty(bean.getCurrentVersion())) {
            bean.setCurrentVersion("0");
        }
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/file/getSoftwareVersion", context, callBack,
                GetSoftwareVerResBean.class);
    }

    public void checkDevVersionList(Context context, RequestCallBack callBack) {
        String params = "{}";
        // An empty body asks for the whole version list; checkDevVersion adds an epid.
        postRequestString(params, getBaseServer(context) + "/wl/element/versionList", context, callBack,
                CheckDevVerListResBean.class);
    }

    /**
     * 查询单个设备的版本信息
     * 
     * @param context
     * @param epid
     * @param callBack
     */
    public void checkDevVersion(Context context, String epid, RequestCallBack callBack) {
        // The same endpoint as checkDevVersionList, narrowed by epid, so the reply has the same
        // list shape.
        String params = String.format("{\"epid\": \"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/versionList", context, callBack,
                CheckDevVerListResBean.class);
    }

    public void getDevVersionList(Context context, String sn, RequestCallBack callBack) {
        // Versions by gateway serial number on the device path, not the element path.
        String params = String.format("{\"sn\": \"%s\"}", jsonText(sn));
        postRequestString(params, getBaseServer(context) + "/wl/device/versionList", context, callBack,
                GetDevVersionListRes.class);
    }

    public void devUpgrade(Context context, String sn, String imgType, String version, RequestCallBack callBack) {
        // All three values are escaped; the server selects the image by imgType and version.
        String params = String.format("{\"sn\":\"%s\",\"imgType\":\"%s\",\"version\":\"%s\"}", jsonText(sn), jsonText(imgType), jsonText(version));
        postRequestString(params, getBaseServer(context) + "/wl/device/upgrade", context, callBack, EntityBase222.class);
    }

    public void getTempPanelChildList(Context context, String epid, String cmdType, RequestCallBack callBack) {
        // Lists the child elements for the given epid and command type; the other overload adds
        // panelEpid.
        String params = String.format("{\"epid\":\"%s\", \"cmdType\":\"%s\"}", jsonText(epid), jsonText(cmdType));
        postRequestString(params, getBaseServer(context) + "/wl/element/FB22ChildList", context, callBack, TempPanelGetChildListResBean.class);
    }

    /**
     * 通过温度面板epid
     * @param context
     * @param epid
     * @param cmdType
     * @param panelEpid
     * @param callBack
     */
    public void getTempPanelChildList(Context context, String epid, String cmdType, String panelEpid, RequestCallBack callBack) {
        // Adds panelEpid to select which panel's children are listed.
        String params = String.format("{\"epid\":\"%s\", \"cmdType\":\"%s\", \"panelEpid\": \"%s\"}", jsonText(epid), jsonText(cmdType), jsonText(panelEpid));
        postRequestString(params, getBaseServer(context) + "/wl/element/FB22ChildList", context, callBack, TempPanelGetChildListResBean.class);
    }

    public void tempPanelSaveChildInfo(Context context, String epid, String cmdType, String panelMode, String childElemList, String pipe,
            String delay, String panelEpid, RequestCallBack callBack) {
        // childElemList is inserted without quoting or escaping, so the caller must pass valid
        // JSON array text, for example "[]". A plain string would make the body invalid.
        String params =
                String.format("{\"epid\":\"%s\", \"cmdType\":\"%s\", \"panelMode\":\"%s\", \"panelEpid\": \"%s\", \"pipe\":\"%s\", \"delay\": \"%s\", \"childElemList\": %s}", jsonText(epid), jsonText(cmdType), jsonText(panelMode), jsonText(panelEpid), jsonText(pipe),
                        jsonText(delay), childElemList);
        postRequestString(params, getBaseServer(context) + "/wl/element/FB22ChildSave", context, callBack, EntityBase222.class);
    }

    public void getDeviceState(Context context, String epid, String oid, RequestCallBack callBack) {
        // epid and oid select one attribute; the overloads below send less.
        String params = String.format("{\"epid\":\"%s\", \"oid\":\"%s\"}", jsonText(epid), jsonText(oid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getAttr", context, callBack,
                GetDeviceStateResBean.class);
    }

    public void getDeviceState(Context context, String epid, RequestCallBack callBack) {
        // Without oid, all attributes of the element are requested.
        String params = String.format("{\"epid\": \"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getAttr", context, callBack,
                GetDeviceStateResBean.class);
    }
    /**
     * 获取所有设备状态
     * @param context
     * @param callBack
     */
    public void getDeviceStata(Context context, RequestCallBack callBack) {
        // An empty body asks for attribute state across all elements.
        String params = "{}";
        postRequestString(params, getBaseServer(context) + "/wl/element/getAttr", context, callBack,
                GetDeviceStateResBean.class);
    }

    public void getTempPanelCap(Context context, String epid, RequestCallBack callBack) {
        // This and the cap getters below post the same epid body to the same getCap endpoint. They
        // differ only in the response bean class, so the caller must pick the one that matches the
        // device's model.
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getCap", context, callBack,
                GetTempPanelCapResBean.class);
    }

    public void getPanelWiringCap(Context context, String epid, RequestCallBack callBack) {
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getCap", context, callBack,
                GetPanelWiringCapResBean.class);
    }

    public void getFP60Cap(Context context, String epid, RequestCallBack callBack) {
        // The same getCap request, parsed as GetFP60CapResBean.
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getCap", context, callBack,
                GetFP60CapResBean.class);
    }
    public void getFK20Cap(Context context, String epid, RequestCallBack callBack) {
        // The same getCap request, parsed as GetFK20CapResBean.
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getCap", context, callBack,
                GetFK20CapResBean.class);
    }
    public void getFS20Cap(Context context, String epid, RequestCallBack callBack) {
        // The same getCap request, parsed as GetFS20CapResBean.
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getCap", context, callBack,
                GetFS20CapResBean.class);
    }
    public void getRhythmCap(Context context, String epid, RequestCallBack callBack) {
        // The same getCap request, parsed as GetRhythmCapResBean.
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/getCap", context, callBack,
                GetRhythmCapResBean.class);
    }

    /**
     * 保存cap
     * @param context
     * @param epid
     * @param cap
     * @param callBack
     */
    public void saveCapHttp(Context context, String epid, Object cap, RequestCallBack callBack) {
        // cap is serialised by fastjson and inserted unquoted as a nested JSON value, so any bean
        // or map the caller passes becomes the cap object.
        String params = String.format("{\"epid\":\"%s\", \"cap\":%s}", jsonText(epid), JSON.toJSONString(cap));
        postRequestString(params, getBaseServer(context) + "/wl/element/saveCap", context, callBack,
                EntityBase222.class);
    }

    /**
     * 家庭转移
     * @param context
     * @param homeId
     * @param userId
     * @param callBack
     */
    public void homeTransfer(Context context, String homeId, String userId, RequestCallBack callBack) {
        // Sends the home and the receiving user; the reply is only a status.
        HomeTransferReqBean bean = new HomeTransferReqBean();
        bean.setHomeId(homeId);
        bean.setUserId(userId);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/home/transfer", context, callBack,
                EntityBase222.class);
    }

    /**
     * 设备转移
     * @param context
     * @param snFrom
     * @param snTo
     * @param callBack
     */
    public void gatewayMigrate(Context context, String snFrom, String snTo, RequestCallBack callBack) {
        // Both log lines are written at info level before the request, with the raw unescaped
        // serials and the full URL.
        Log.i("gatewayMigrate", "gatewayMigrate: " + String.format("{\"snFrom\":\"%s\", \"snTo\":\"%s\"}", snFrom, snTo));
        Log.i("gatewayMigrate", "gatewayMigrate: " + getBaseServer(context) + "/wl/device/migrate");
        String params = String.format("{\"snFrom\":\"%s\", \"snTo\":\"%s\"}", jsonText(snFrom), jsonText(snTo));
        postRequestString(params, getBaseServer(context) + "/wl/device/migrate", context, callBack,
                EntityBase222.class);
    }

    public void getInfraredList(Context context, DeviceViewBean mDeviceViewBean, RequestCallBack callBack) {
        // ctrlType "10" maps to ble and "11" to can; any other value sends an empty ctrlType.
        String ctrlType = "";
        if ("10".equals(mDeviceViewBean.getCtrlType())) {
            ctrlType = "ble";
        } else if ("11".equals(mDeviceViewBean.getCtrlType())) {
            ctrlType = "can";
        }
        String params = String.format("{\"ctrlType\":\"%s\"}", ctrlType);

        postRequestString(params, getBaseServer(context) + "/wl/model/irList", context, callBack,
                GetInfraredResBean.class);
    }

    /**
     * 注销账号
     */
    public void unregisterAccount(Context context, String password, RequestCallBack callBack) {
        // The password is escaped by jsonText and is the only field in the body.
        String params = String.format("{\"password\":\"%s\"}", jsonText(password));
        postRequestString(params, getBaseServer(context) + "/wl/user/unregister", context, callBack,
                EntityBase222.class);
    }

    /**
     * Before posting, the sequence number is stored in the BLE cache under a key built from the
     * login home id; for example home 12 gives key_seq_number_12. The store happens first, so it
     * persists even if the request later fails, and a non-numeric seqNum throws before any request
     * is sent.
     */
    public void updateSecKeys(Context context, UpdateSecKeysReqBean bean, RequestCallBack callBack) {
        //保存sequence number
        BleCacheUtil.putInt(String.format("key_seq_number_%s", StoreAppMember.getInstance().getLoginInfo(context).getHomeId()), Integer.parseInt(bean.getSecKeys().getSeqNum()),
                context);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/device/updateSecKeys", context, callBack,
                EntityBase222.class);
    }

    /**
     * can设备升级
     * @param context
     * @param canBean
     * @param callBack
     */
    public void upgradeCanDev(Context context, CanUpdateDevBean canBean, RequestCallBack callBack) {
        // CAN device upgrade request taken from the bean as is.
        String params = JSON.toJSONString(canBean);
        postRequestString(params, getBaseServer(context) + "/wl/element/upgrade", context, callBack,
                EntityBase222.class);
    }

    public void getDaliSceneList(Context context, RequestCallBack callBack) {
        // DALI scenes are listed with the same response bean as getSceneList.
        postRequestString("{}", getBaseServer(context) + "/wl/scene/daliList", context,
                callBack, SceneListBean.class);
    }

    public void addDaliScene(Context context, DaliSceneReqBean bean, RequestCallBack callBack) {
        // JSONObject.toJSONString serialises the bean the same way as JSON.toJSONString.
        String params = JSONObject.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/daliAdd", context,
                callBack, EpidValResBean.class);
    }

    public void updateDaliScene(Context context, DaliSceneReqBean bean, RequestCallBack callBack) {
        // The update reply is only a status, while add returns EpidValResBean.
        String params = JSONObject.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/daliUpdate", context,
                callBack, EntityBase222.class);
    }

    public void deleteDaliScene(Context context, String epid, String val, RequestCallBack callBack){
        // Delegates to delScene, so an empty epid is likewise a silent no-op.
        delScene(context, epid, val, callBack);
    }

    /**
     * 防区查询
     * @param context
     * @param epid
     * @param callBack
     */
    public void alarmGetZoneList(Context context, String epid, RequestCallBack callBack) {
        OnlyEpidResBean bean = new OnlyEpidResBean();
        // Zones are listed per alarm element, identified by epid.
        bean.setEpid(epid);
        String params = JSONObject.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/alarm/zoneList", context,
                callBack, AlarmListResBean.class);
    }

    /**
     * 防区更新
     * @param context
     * @param reqBean
     * @param callBack
     */
    public void alarmUpdateZone(Context context, AlarmUpdateReqBean reqBean, RequestCallBack callBack) {
        // The request bean is sent as is.
        String params = JSONObject.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/alarm/zoneUpdate", context,
                callBack, EntityBase222.class);
    }

    /**
     * 获取临时场景面板信息
     * @param context
     * @param epid
     * @param callBack
     */
    public void getTempScenePadList(Context context, String epid, RequestCallBack callBack) {
        // The epid constructor of OnlyEpidResBean builds the body.
        String params = JSONObject.toJSONString(new OnlyEpidResBean(epid));
        postRequestString(params, getBaseServer(context) + "/wl/uiBind/list", context,
                callBack, UiBindListResBean.class);
    }

    /**
     * 临时场景面板信息更新
     * @param context
     * @param reqBean
     * @param callBack
     */
    public void tempScenePadUpdate(Context context, PanelUpdateReqBean reqBean, RequestCallBack callBack) {
        // Applies the same dst rules as updatePanelInfo, but without the final target-model
        // override that clears dst.
        if (!"11".equals(reqBean.getAction())) {
            // "255" clears dst, matching updatePanelInfo.
            if ("255".equals(reqBean.getAction())) {
                reqBean.setDst("");
            } else {
                DeviceViewBean targetDevice = IndexUtil.getDeviceByEpid(reqBean.getEpid());
                DeviceViewBean actorDevice = IndexUtil.getDeviceByEpid(reqBean.getActor());
                if (targetDevice != null && actorDevice != null) {
                    // The target's gwMac must be non-null for this comparison.
                    if (targetDevice.getGwMac().equals(actorDevice.getGwMac())) {
                        DeviceViewBean actorParentDevice = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(actorDevice.getEpid()));
                        if (actorParentDevice != null) {
                            String deviceType = actorParentDevice.getModel();
                            switch (deviceType) {
                                case "0x01FD8602":
                                case "0x01FD8670":
                                case "0x01FD86A1":
                                case "0x01FD8711":
                                case "0x01FD87A1":
                                    reqBean.setDst(actorDevice.getGwMac());  //同网关时，父设备为这些型号需指定dst
                                    break;
                            }
                        }
                    } else {
                        // For cross-gateway binds, dst becomes the actor's gateway MAC.
                        reqBean.setDst(actorDevice.getGwMac());  //跨网关绑定时传目标设备所在网关mac
                    }
                }
            }
        }
        // Serialised after the dst adjustments so they are included.
        String params = JSONObject.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/uiBind/update", context,
                callBack, EntityBase222.class);
    }

    /**
     * 临时场景面板信息删除
     * @param context
     * @param epid
     * @param uiIndex
     * @param callBack
     */
    public void tempScenePadDelete(Context context, String epid, String uiIndex, RequestCallBack callBack) {
        // The uiIndex argument is sent under the key index.
        String params = String.format("{\"epid\":\"%s\",\"index\":\"%s\"}", jsonText(epid), jsonText(uiIndex));
        postRequestString(params, getBaseServer(context) + "/wl/uiBind/delete", context,
                callBack, EntityBase222.class);
    }

    /**
     * 获取设备的ble mesh信息
     */
    public void getBleMeshAttr(Context context, String devMac, RequestCallBack callBack) {
        GetBleMeshAttrReqBean reqBean = new GetBleMeshAttrReqBean();
        // Extended BLE mesh attributes for one device, looked up by MAC.
        reqBean.setDevMac(devMac);
        String params = JSONObject.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/device/getExtInfo", context,
                callBack, GetBleMeshAttrResBean.class);
    }

    /**
     * 获取单个设备信息
     * @param context
     * @param epid
     * @param callBack
     */
    public void getElementInfo(Context context, String epid, RequestCallBack callBack) {
        // OnlyEpidBean is built directly from the epid to form the body.
        String params = JSONObject.toJSONString(new OnlyEpidBean(epid));
        postRequestString(params, getBaseServer(context) + "/wl/element/get", context,
                callBack, ElementInfoResBean.class);
    }

    /**
     * 保存scene到网关
     * @param context
     * @param bean
     * @param callBack
     */
    public void postSceneSave2GW(Context context, MqttSceneAddBean bean, RequestCallBack callBack) {
        String params = JSON.toJSONString(bean);
        // The reply is parsed as SaveSceneResBean, shared with the DALI save and the gateway
        // delete.
        postRequestString(params, getBaseServer(context) + "/wl/scene/save2GW", context, callBack,
                SaveSceneResBean.class);
    }

    /**
     * 保存scene到网关dali
     * @param context
     * @param reqBean
     * @param callBack
     */
    public void postSceneDaliSave2GW(Context context, DaliSceneReqBean reqBean, RequestCallBack callBack) {
        String params = JSONObject.toJSONString(reqBean);
        // The DALI counterpart of postSceneSave2GW.
        postRequestString(params, getBaseServer(context) + "/wl/scene/daliSave2GW", context, callBack,
                SaveSceneResBean.class);
    }

    /**
     * 场景更新信息
     * @param context
     * @param epid
     * @param val
     * @param name
     * @param oid
     * @param shortcutFlag  是否需要更新快捷卡片
     * @param callBack
     */
    public void postSceneUpdateInfo(Context context, String epid, String val, String name, String oid, String shortcutFlag, RequestCallBack callBack) {
        // shortcutFlag is passed as text, escaped like the other values.
        String params = String.format("{\"epid\":\"%s\",\"val\":\"%s\",\"name\":\"%s\",\"oid\":\"%s\",\"shortcutFlag\":\"%s\"}", jsonText(epid), jsonText(val), jsonText(name), jsonText(oid), jsonText(shortcutFlag));
        postRequestString(params, getBaseServer(context) + "/wl/scene/updateInfo", context,
                callBack, EntityBase222.class);
    }

    /**
     * 删除网关场景
     * epid为空时，按val在场景设备中查找epid
     * @param context
     * @param epid
     * @param val
     * @param callBack
     */
    public void postSceneDelete2GW(Context context, String epid, String val, RequestCallBack callBack) {
        // With no epid, the scene is found by val among devices of etype 0x01. The inner break
        // stops only that device's list and the outer loop continues, so a match in a later device
        // replaces an earlier one. If nothing matches, epid is sent unchanged.
        if (StringUtils.isEmpty(epid)) {
            List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByEtype(0x01);
            for (int i = 0; i < deviceList.size(); i++) {
                List<DeviceIBean> iBeanList = deviceList.get(i).getDeviceCmdBean().getmDeviceIList();
                for (int j = 0; j < iBeanList.size(); j++) {
                    // getVal is dereferenced, so every command entry scanned needs a non-null val.
                    if (iBeanList.get(j).getVal().equals(val)) {
                        epid = iBeanList.get(j).getEpid();
                        break;
                    }
                }
            }
        }
        // Both epid and val are sent, even when epid was looked up above.
        SceneDelBean bean = new SceneDelBean();
        bean.setEpid(epid);
        bean.setVal(val);
        String params = JSON.toJSONString(bean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/delete2GW", context, callBack,
                SaveSceneResBean.class);
    }

    /**
     * 获取萤石云用户
     * @param context
     * @param callBack
     */
    public void ys7UserGet(Context context, RequestCallBack callBack) {
        // An empty body; the server returns the linked camera-cloud user.
        postRequestString("{}", getBaseServer(context) + "/wl/ys7/user/get",
                context, callBack,
                Ys7UserGetResBean.class);
    }

    /**
     * 添加萤石云设备
     * @param context
     * @param reqBean
     * @param callBack
     */
    public void ys7DeviceAdd(Context context, Ys7DeviceAddReqBean reqBean, RequestCallBack callBack) {
        // The add bean is serialised unchanged.
        String params = JSONObject.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/ys7/device/add",
                context, callBack,
                EntityBase222.class);
    }

    /**
     * 删除萤石云设备
     * @param context
     * @param epid
     * @param callBack
     */
    public void ys7DeviceDelete(Context context, String epid, RequestCallBack callBack) {
        // Removal by epid alone.
        String params = JSONObject.toJSONString(new OnlyEpidBean(epid));
        postRequestString(params, getBaseServer(context) + "/wl/ys7/device/delete",
                context, callBack,
                EntityBase222.class);
    }

    /**
     * 更新萤石摄像头信息
     * @param context
     * @param reqBean
     * @param callBack
     */
    public void ys7DeviceUpdate(Context context, Ys7DeviceUpdateReqBean reqBean, RequestCallBack callBack) {
        // The update bean is serialised unchanged.
        String params = JSONObject.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/ys7/device/update",
                context, callBack,
                EntityBase222.class);
    }

    public void ys7DeviceList(Context context, RequestCallBack callBack) {
        // An empty body; the list is parsed as Ys7DeviceListResBean.
        postRequestString("{}", getBaseServer(context) + "/wl/ys7/device/list",
                context, callBack,
                Ys7DeviceListResBean.class);
    }

    public void ys7UserSaveToken(Context context, String ipcUserId, String password, RequestCallBack callBack) {
        // The credentials are escaped by jsonText and posted to the app server, not to the
        // external cloud.
        String params = String.format("{\"ipcUserId\":\"%s\", \"password\":\"%s\"}", jsonText(ipcUserId), jsonText(password));
        postRequestString(params, getBaseServer(context) + "/wl/ys7/user/saveMobileToken",
                context, callBack,
                Ys7UserSaveTokenResBean.class);
    }

    public void ys7UserGetToken(Context context, RequestCallBack callBack) {
        // Fetches the token saved by ys7UserSaveToken.
        postRequestString("{}", getBaseServer(context) + "/wl/ys7/user/getMobileToken",
                context, callBack,
                Ys7UserGetTokenResBean.class);
    }

    /**
     * 获取序列列表
     * @param context
     * @param callBack
     */
    public void postSeqList(Context context, RequestCallBack callBack) {
        // An empty body; the reply is parsed as SeqResBean.
        postRequestString("{}", getBaseServer(context) + "/wl/ui/seq/list", context, callBack, SeqResBean.class);
    }

    /**
     * 保存seq序列
     * @param context
     * @param tag
     * @param seqList
     * @param callBack
     */
    public void postSeqSave(Context context, String tag, List<String> seqList, RequestCallBack callBack) {
        // The tag names which ordering is being saved; the list order is kept when serialised.
        SeqReqBean reqBean = new SeqReqBean();
        reqBean.setTag(tag);
        reqBean.setSeqList(seqList);
        String params = JSONObject.toJSONString(reqBean);
        postRequestString(params, getBaseServer(context) + "/wl/ui/seq/save", context, callBack, EntityBase222.class);
    }

    /**
     * 获得卡片列表
     * @param context
     * @param areaId
     * @param callBack
     */
    public void postConvenientList(Context context, String areaId, RequestCallBack callBack) {
        // The caller's areaId is sent under the key areaIndex.
        String params = String.format("{\"areaIndex\":\"%s\"}", jsonText(areaId));
        postRequestString(params, getBaseServer(context) + "/wl/ui/shortcut/list", context, callBack,
                ShortcutListResBean.class);
    }

    public void postConvenientSave(Context context, String areaIndex, String confirmFlag, RequestCallBack callBack) {
        // Passing null makes the full overload send an empty shortcut array.
        postConvenientSave(context, areaIndex, confirmFlag, null, callBack);
    }
    /**
     * 保存快捷卡片信息
     * @param context
     * @param areaIndex
     * @param confirmFlag
     * @param shortcutList
     * @param callBack
     */
    public void postConvenientSave(Context context, String areaIndex, String confirmFlag, List<ShortcutHttpBean> shortcutList,
            RequestCallBack callBack) {
        String params;
        // A null list sends "shortcutList":[], so the key is present in both branches.
        if (shortcutList != null) {
            // The list is placed in the body as a JSON array.
            params = String.format("{\"areaIndex\":\"%s\", \"confirmFlag\":\"%s\", \"shortcutList\":%s}", jsonText(areaIndex), jsonText(confirmFlag), JSON.toJSONString(shortcutList));
        } else {
            params = String.format("{\"areaIndex\":\"%s\", \"confirmFlag\":\"%s\", \"shortcutList\":[]}", jsonText(areaIndex), jsonText(confirmFlag));
        }
        // confirmFlag is passed through as text.
        postRequestString(params, getBaseServer(context) + "/wl/ui/shortcut/save", context, callBack, EntityBase222.class);
    }

    /**
     * 根据sn查看设备信息
     * @param context
     * @param sn
     * @param callBack
     */
    public void postDeviceGet(Context context, String sn, RequestCallBack callBack) {
        // Looks a device up by serial number; the reply is DeviceGetResBean.
        String params = String.format("{\"sn\":\"%s\"}", jsonText(sn));
        postRequestString(params, getBaseServer(context) + "/wl/device/get", context, callBack, DeviceGetResBean.class);
    }

    /**
     * 恢复出厂设置
     * @param context
     * @param devMac
     * @param callBack
     */
    public void postDeviceRecover(Context context, String devMac, RequestCallBack callBack) {
        // Identifies the device to reset by its MAC.
        String params = String.format("{\"devMac\":\"%s\"}", jsonText(devMac));
        postRequestString(params, getBaseServer(context) + "/wl/device/recover", context, callBack, EntityBase222.class);
    }

    /**
     * 通过温度面板epid
     * @param context
     * @param epid
     * @param cmdType
     * @param panelIndex
     * @param callBack
     */
    public void getT31BindList(Context context, String epid, String cmdType, String panelIndex, RequestCallBack callBack) {
        // Shares the child-list reply type with getTempPanelChildList, but uses panelIndex and the
        // T31 path.
        String params = String.format("{\"epid\":\"%s\", \"cmdType\":\"%s\", \"panelIndex\": \"%s\"}", jsonText(epid), jsonText(cmdType), jsonText(panelIndex));
        postRequestString(params, getBaseServer(context) + "/wl/element/T31ChildList", context, callBack, TempPanelGetChildListResBean.class);
    }

    public void updateT31BindInfo(Context context, String epid, String cmdType, String panelMode, String childElemList, String delay, String panelIndex, RequestCallBack callBack) {
        // childElemList is inserted unquoted, as in tempPanelSaveChildInfo, so it must already be
        // JSON array text.
        String params =
                String.format("{\"epid\":\"%s\", \"cmdType\":\"%s\", \"panelMode\":\"%s\", \"panelIndex\": \"%s\", \"delay\": \"%s\", \"childElemList\": %s}", jsonText(epid), jsonText(cmdType), jsonText(panelMode), jsonText(panelIndex), jsonText(delay),
                        childElemList);
        postRequestString(params, getBaseServer(context) + "/wl/element/T31ChildSave", context, callBack, EntityBase222.class);
    }

    /**
     * home bridge列表查询
     */
    public void homeBridgeList(Context context, RequestCallBack callBack) {
        // An empty body; the list comes back as HomeBridgeResBean.
        postRequestString("{}", getBaseServer(context) + "/wl/homeBridge/list", context, callBack, HomeBridgeResBean.class);
    }

    /**
     * home bridge保存
     */
    public void homeBridgeSave(Context context, HomeBridgeReqBean reqBean, RequestCallBack callBack) {
        // The request bean is serialised unchanged.
        postRequestString(JSON.toJSONString(reqBean), getBaseServer(context) + "/wl/homeBridge/save", context, callBack, EntityBase222.class);
    }

    /**
     * 节律保存
     */
    public void rhythmSave(Context context, final RhythmReqBean reqBean, RequestCallBack callBack) {
        // The rhythm bean is serialised unchanged; rhythmGet parses its reply into the same class.
        postRequestString(JSON.toJSONString(reqBean), getBaseServer(context) + "/wl/rhythm/save", context, callBack, EntityBase222.class);
    }

    /**
     * 节律查询
     */
    public void rhythmGet(Context context, RequestCallBack callBack) {
        // The reply is parsed with the request bean class, so save and get share one shape.
        postRequestString("{}", getBaseServer(context) + "/wl/rhythm/get", context, callBack, RhythmReqBean.class);
    }

    public void rhythmSaveNode(Context context, String state, String epid, RequestCallBack callBack) {
        // The state argument is sent under the key type.
        String params = String.format("{\"type\":\"%s\", \"epid\":\"%s\"}", jsonText(state), jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/rhythm/saveNode", context, callBack, EntityBase222.class);
    }

    /**
     * Ble 场景添加
     * @param context
     * @param floorId
     * @param areaId
     * @param sceneName
     * @param oid
     * @param eps
     * @param callBack
     */
    public void bleSceneAdd(Context context, String floorId, String areaId, String sceneName, String oid, List<MqttCmd> eps, RequestCallBack callBack) {
        // Builds a scene bean from the parts and delegates to the bean overload.
        MqttSceneAddBean mqttSceneAddBean = new MqttSceneAddBean();
        mqttSceneAddBean.setFloorIndex(floorId);
        mqttSceneAddBean.setAreaIndex(areaId);
        mqttSceneAddBean.setName(sceneName);
        mqttSceneAddBean.setOid(oid);
        // addAll relies on the bean's eps list being non-null, and a null eps argument throws
        // NullPointerException.
        mqttSceneAddBean.getEps().addAll(eps);
        bleSceneAdd(context, mqttSceneAddBean, callBack);
    }

    public void bleSceneAdd(Context context, MqttSceneAddBean addBean, RequestCallBack callBack) {
        // The reply carries the new scene's identifiers as EpidValResBean.
        String params = JSON.toJSONString(addBean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/bleAdd", context, callBack,
                EpidValResBean.class);
    }

    public void bleSceneUpdate(Context context, String epid, String name, String oid, String val, List<MqttCmd> eps, RequestCallBack callBack) {
        // Update identifies the scene by epid and val; no floor or area is set.
        MqttSceneAddBean mqttSceneAddBean = new MqttSceneAddBean();
        mqttSceneAddBean.setEpid(epid);
        mqttSceneAddBean.setVal(val);
        mqttSceneAddBean.setName(name);
        mqttSceneAddBean.setOid(oid);
        mqttSceneAddBean.getEps().addAll(eps);
        bleSceneUpdate(context, mqttSceneAddBean, callBack);
    }

    public void bleSceneUpdate(Context context, MqttSceneAddBean addBean, RequestCallBack callBack) {
        // The update reply is also parsed as EpidValResBean.
        String params = JSON.toJSONString(addBean);
        postRequestString(params, getBaseServer(context) + "/wl/scene/bleUpdate", context, callBack,
                EpidValResBean.class);
    }

    public void setBleMode(Context context, String homeId, String bleMode, RequestCallBack callBack) {
        // Both values are escaped; bleMode is passed as text.
        String params = String.format("{\"homeId\":\"%s\",\"bleMode\":\"%s\"}", jsonText(homeId), jsonText(bleMode));
        postRequestString(params, getBaseServer(context) + "/wl/home/setBleMode", context, callBack, EntityBase222.class);
    }

    public void ys7Answer(Context context, String epid, String roomNumber, RequestCallBack callBack) {
        // Answers for one element and room number through the app server.
        String params = String.format("{\"epid\":\"%s\",\"roomNumber\":\"%s\"}", jsonText(epid), jsonText(roomNumber));
        postRequestString(params, getBaseServer(context) + "/wl/ys7/operate/answer", context, callBack, EntityBase222.class);
    }

    public void lockUserList(Context context, String epid, RequestCallBack callback) {
        // Lists the lock's users, parsed into FQ62UsersBean.
        String params = String.format("{\"epid\":\"%s\"}", jsonText(epid));
        postRequestString(params, getBaseServer(context) + "/wl/lock/user/list", context, callback,
            FQ62UsersBean.class);
    }

    public void lockUserAdd(Context context, String epid, String user, String userName, RequestCallBack callback) {
        // The user argument goes under data and userName under alias.
        String params = String.format("{\"epid\":\"%s\",\"data\":\"%s\",\"alias\":\"%s\"}", jsonText(epid), jsonText(user), jsonText(userName));
        postRequestString(params, getBaseServer(context) + "/wl/lock/user/add", context, callback, EntityBase222.class);
    }

    public void lockUserUpdate(Context context, String epid, String user, String userName, String index, RequestCallBack callback) {
        // Shares the add endpoint; the extra index field picks the existing entry to change.
        String params = String.format("{\"epid\":\"%s\",\"data\":\"%s\",\"alias\":\"%s\",\"index\":\"%s\"}", jsonText(epid), jsonText(user), jsonText(userName), jsonText(index));
        postRequestString(params, getBaseServer(context) + "/wl/lock/user/add", context, callback, EntityBase222.class);
    }

    public void lockUserDelete(Context context, String epid, String index, RequestCallBack callback) {
        // Deletion needs only the lock epid and the entry index.
        String params = String.format("{\"epid\":\"%s\",\"index\":\"%s\"}", jsonText(epid), jsonText(index));
        postRequestString(params, getBaseServer(context) + "/wl/lock/user/delete", context, callback, EntityBase222.class);
    }

    public String getLocal() {
        return "http://192.168.60.143:81/aoge";
    }

    /**
     * Escapes a value for use inside a hand-written JSON string literal. String.valueOf turns null
     * into the text null, which is then quoted like any other string.
     */
    private static String jsonText(String value) {
        // fastjson quotes and escapes the text, and the substring strips the outer quotes. For
        // example, a"b serialises to "a\"b", and stripping gives a\"b, which the format strings
        // wrap in their own quotes.
        String quoted = JSON.toJSONString(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}
