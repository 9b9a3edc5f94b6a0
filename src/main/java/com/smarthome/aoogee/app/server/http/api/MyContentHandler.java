/*
 * Builds a HomeBean tree from a home configuration XML while a SAX parser streams it. startElement
 * creates a bean for each recognized tag, fills it from attributes and opens fresh child lists;
 * endElement hands each finished list to its parent, so floors, zones, devices, commands and their
 * items are assembled bottom-up. Parsing state lives in the "current" fields and two flags, which
 * tie every child to the most recently opened parent, so the XML must nest in the expected order.
 * After parsing, getHomeBeanList returns the result.
 */
package com.smarthome.aoogee.app.server.http.api;

import android.util.Log;

import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.AppExtendBean;
import com.norteren.org.testbean.ColouredLights;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ElementBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyContentHandler extends DefaultHandler {
    private final static String TAG = "MyContentHandler";

    /**
     * Root of the parsed result, created when conf opens; the endings of home, alarms and
     * lonColorTrips all write into it, so conf must enclose them.
     */
    private HomeBean homeBean;//总JavaBean

    private ElementBean mCurrentElementBean;
    private List<FloorBean> floorBeanList;

    FloorBean mCurrentFloorBean;
    List<ZoneBean> mZoneList;
    ZoneBean mCurrentZoneBean;

    private List<DeviceViewBean> deviceList;
    DeviceViewBean mDeviceBean;
    private List<DeviceCmdBean> mDeviceCmdList;
    DeviceCmdBean mDeviceCmdBean;
    List<DeviceIBean> mDeviceIList;
    /**
     * Starts as an empty bean, but each i element replaces it with a new one before filling it.
     */
    DeviceIBean mDeviceIBean = new DeviceIBean();
    AppExtendBean appExtendBean;
    List<AppExtIBean> mAppExtendIList;
    AppExtIBean appExtIBean;

    /**
     * 报警相关
     */

    AlarmBean alarmBean;
    private List<AlarmBean> alarmBeanList;

    AlarmAreaBean alarmAreaBean;
    List<AlarmAreaBean> alarmAreaBeanList;

    AlarmZoneBean alarmZoneBean;
    List<AlarmZoneBean> alarmZoneBeanList;

    ColouredLights colouredLight;
    List<ColouredLights> colouredLigtsList;

    /**
     * Returns null until a conf element has started; a later conf handled by the same instance
     * replaces the earlier tree.
     */
    public HomeBean getHomeBeanList() {
        return homeBean;
    }

    /**
     * Set to the tag name on each start, overwritten with text in characters, and cleared on each
     * end; characters is the only place that checks it.
     */
    private String currentNodeName;
    private final String CONF = "conf";
    private final String HOME = "home";
    private final String ALARMS = "alarms";
    private final String LON_COLOR_TRIPS = "lonColorTrips";
    private final String FLOOR = "floor";
    private final String AREA = "area";
    private final String ELEM = "elem";
    private final String VIEW = "view";
    private final String CMD = "cmd";
    private final String CCMD = "ccmd";
    private final String MCMD = "mcmd";
    private final String I = "i";
    private final String ALARM = "alarm";
    private final String ZONE = "zone";
    private final String EXT = "ext";
    private final String APP_EXTEND = "appExtend";
    /**
     * Chooses which list a closing area goes to; it is set only when an area with two or three
     * attributes opens, so other areas keep the previous value.
     */
    private boolean isAlarmArea = false;

    /**
     * True from a lonColorTrips start until the next three-attribute area opens; while true, elem
     * tags become coloured lights instead of zone elements. Closing lonColorTrips does not reset
     * it.
     */
    private boolean isLonColorTrips = false;

    @Override
    public void startDocument() throws SAXException {
        Log.d(TAG, "startDocument() called");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        Log.d(TAG, "startElement() called with: uri = [" + uri + "], localName = [" + localName + "], qName = [" + qName + "]");

        currentNodeName = localName;

        if (localName.equals(CONF)) {
            homeBean = new HomeBean();
        } else if (localName.equals(HOME)) {
            floorBeanList = new ArrayList<>();
        } else if (localName.equals(FLOOR)) {
            mCurrentFloorBean = new FloorBean();
            mCurrentFloorBean.setId(attributes.getValue("id"));
            mCurrentFloorBean.setName(attributes.getValue("name"));
            mZoneList = new ArrayList<>();
        } else if (localName.equals(AREA)) {
            //报警区域，其余的是普通定义区域，根据属性个数确定
            if (attributes.getLength() == 2) {
                isAlarmArea = true;
                alarmAreaBean = new AlarmAreaBean();
                alarmAreaBean.setId(attributes.getValue("id"));
                alarmAreaBean.setName(attributes.getValue("name"));
                alarmZoneBeanList = new ArrayList<>();
            } else if (attributes.getLength() == 3) {
                isAlarmArea = false;
                mCurrentZoneBean = new ZoneBean();
                mCurrentZoneBean.setId(attributes.getValue("id"));
                mCurrentZoneBean.setAtype(attributes.getValue("atype"));
                mCurrentZoneBean.setName(attributes.getValue("name"));
                // Needs an enclosing floor; a three-attribute area that comes before any floor
                // finds mCurrentFloorBean null and throws.
                mCurrentZoneBean.setFloorId(mCurrentFloorBean.getId());
                // Each zone starts with empty device and command lists, which the closing zone
                // elem copies into the zone.
                deviceList = new ArrayList<>();
                mDeviceCmdList = new ArrayList<>();
                isLonColorTrips = false;
            }
        } else if (localName.equals(ELEM)) {
            if (isLonColorTrips) {
                colouredLight = new ColouredLights();
                colouredLight.setType(attributes.getValue("type"));
                colouredLight.setEpid(attributes.getValue("epid"));
                // Addr1 and Addr2 must be present decimal integers; Integer.parseInt throws
                // NumberFormatException on a missing or non-numeric value, which aborts the parse.
                colouredLight.setAddr1(Integer.parseInt(attributes.getValue("Addr1")));
                colouredLight.setAddr2(Integer.parseInt(attributes.getValue("Addr2")));
                colouredLight.setDirection(attributes.getValue("direction"));
                colouredLight.setTop(attributes.getValue("top"));
                colouredLight.setLeft(attributes.getValue("left"));
                colouredLight.setRigth(attributes.getValue("right"));
                colouredLight.setBottom(attributes.getValue("bottom"));
                // Lights are added as soon as they start, and the whole list is stored on the home
                // only when lonColorTrips closes.
                colouredLigtsList.add(colouredLight);
            } else {
                mCurrentElementBean = new ElementBean();
                mCurrentElementBean.setId(attributes.getValue("id"));
            }
        } else if (localName.equals(VIEW)) {
            mDeviceBean = new DeviceViewBean();
            mDeviceBean.setEtype(attributes.getValue("etype"));
            mDeviceBean.setName(attributes.getValue("name"));
            mDeviceBean.setHidden(attributes.getValue("hidden"));
            mDeviceBean.setReactorEps(attributes.getValue("reactorEps"));
            mDeviceBean.setAlkFlag(attributes.getValue("alkFlag"));
            // A view takes its floor and zone from the most recent floor and three-attribute area,
            // and joins that zone's device list immediately.
            mDeviceBean.setFloorId(mCurrentFloorBean.getId());
            mDeviceBean.setFloorName(mCurrentFloorBean.getName());
            mDeviceBean.setZoneId(mCurrentZoneBean.getId());
            mDeviceBean.setZoneName(mCurrentZoneBean.getName());
            deviceList.add(mDeviceBean);
        } else if (localName.equals(APP_EXTEND)) {
            appExtendBean = new AppExtendBean();
            mAppExtendIList = new ArrayList<>();
        } else if (localName.equals(EXT)) {
            appExtIBean = new AppExtIBean();
            appExtIBean.setCmdOid(attributes.getValue("cmdOid"));
            appExtIBean.setCmdVal(attributes.getValue("cmdVal"));
            appExtIBean.setName(attributes.getValue("name"));
            appExtIBean.setValue(attributes.getValue("value"));
            mAppExtendIList.add(appExtIBean);
        }//普通指令CMD（cmd）
        else if (localName.equals(CMD)) {
            mDeviceCmdBean = new DeviceCmdBean();
            mDeviceCmdBean.setEpid(attributes.getValue("epid"));
            mDeviceCmdBean.setCtype(attributes.getValue("ctype"));
            mDeviceCmdBean.setRw(attributes.getValue("rw"));
            // The command inherits its device type from the last view opened, and that view in
            // turn copies the command's ctype and epid, so a cmd must follow its view; a new item
            // list is opened for the i tags that follow.
            mDeviceCmdBean.setEtype(mDeviceBean.getEtype());
            mDeviceBean.setCtype(attributes.getValue("ctype"));
            mDeviceBean.setEpid(attributes.getValue("epid"));
            mDeviceBean.setDeviceCmdBean(mDeviceCmdBean);
            mDeviceIList = new ArrayList<>();
        }
        //message指令
        else if (localName.equals(CCMD) || localName.equals(MCMD)) {

        }
        //每条指令
        else if (localName.equals(I)) {
            mDeviceIBean = new DeviceIBean();
            mDeviceIBean.setId(attributes.getValue("id"));
            mDeviceIBean.setOid(attributes.getValue("oid"));
            mDeviceIBean.setName(attributes.getValue("name"));
            mDeviceIBean.setOname(attributes.getValue("oname"));
            mDeviceIBean.setDtype(attributes.getValue("dtype"));
            mDeviceIBean.setVal(attributes.getValue("val"));
            // Items collect into the list opened by the latest cmd; they reach the command only
            // when the enclosing ccmd or mcmd closes.
            mDeviceIList.add(mDeviceIBean);
        } else if (localName.equals(ALARMS)) {
            alarmBeanList = new ArrayList<>();
        } else if (localName.equals(ALARM)) {
            alarmBean = new AlarmBean();
            alarmBean.setId(attributes.getValue("id"));
            alarmBean.setType(attributes.getValue("type"));
            alarmBean.setEpid(attributes.getValue("epid"));
            alarmBean.setName(attributes.getValue("name"));
            // Each alarm opens a new area list, which its child alarm areas fill as they close.
            alarmAreaBeanList = new ArrayList<>();
        } else if (localName.equals(ZONE)) {
            alarmZoneBean = new AlarmZoneBean();
            alarmZoneBean.setId(attributes.getValue("id"));
            alarmZoneBean.setName(attributes.getValue("name"));
            // Zones join the list opened by the latest two-attribute area and are copied into that
            // area when it closes.
            alarmZoneBeanList.add(alarmZoneBean);
        } else if (localName.equals(LON_COLOR_TRIPS)) {
            colouredLigtsList = new ArrayList<>();
            // Opens the light list and switches the flag on so the elem tags inside are read as
            // lights.
            isLonColorTrips = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        Log.d(TAG, "characters() called with: ch = [" + String.valueOf(ch) + "], start = [" + start + "], length = [" + length + "]");

        // currentNodeName is non-null only between a start tag and the next end tag, so text after
        // a closing tag is ignored; text split across several callbacks keeps only the last chunk.
        // The log prints the whole buffer, not just the given range.
        if (currentNodeName != null) {
            currentNodeName = new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        Log.d(TAG, "endElement() called with: uri = [" + uri + "], localName = [" + localName + "], qName = [" + qName + "]");

        // A null qName returns before the reset at the end, leaving currentNodeName as it was.
        if (qName == null) return;

        if (qName.equals(I)) {

        } else if (qName.equals(CCMD)) {
            // ccmd and mcmd both hand the current item list to the command opened by the latest
            // cmd.
            mDeviceCmdBean.setmDeviceIList(mDeviceIList);
        } else if (qName.equals(MCMD)) {
            mDeviceCmdBean.setmDeviceIList(mDeviceIList);
        } else if (qName.equals(VIEW)) {

        } else if (qName.equals(CMD)) {
            // The command joins the zone's command list only when cmd closes, after its items were
            // attached.
            mDeviceCmdList.add(mDeviceCmdBean);
        } else if (qName.equals(APP_EXTEND)) {
            appExtendBean.setiBeanList(mAppExtendIList);
        } else if (qName.equals(ELEM)) {
            // Closing a zone elem copies the current device list, command list and app-extend bean
            // into the zone; light elems skip this.
            if (!isLonColorTrips) {
                mCurrentZoneBean.setDeviceList(deviceList);
                mCurrentZoneBean.setmDeviceCmdList(mDeviceCmdList);
                mCurrentZoneBean.setAppExtendBean(appExtendBean);
            }
        } else if (qName.equals(AREA)) {
            if (isAlarmArea) {
                // An alarm area appends its zones to the list the bean already holds, then joins
                // the current alarm's area list; a zone area instead joins the current floor's
                // zone list.
                alarmAreaBean.getmAlarmZoneList().addAll(alarmZoneBeanList);
                alarmAreaBeanList.add(alarmAreaBean);
            } else {
                mZoneList.add(mCurrentZoneBean);
            }
        } else if (qName.equals(FLOOR)) {
            // A floor joins the home's floor list only when it closes, after all its zones have
            // been added.
            mCurrentFloorBean.setmZoneList(mZoneList);
            floorBeanList.add(mCurrentFloorBean);
        } else if (qName.equals(HOME)) {
            // Sets the floor list on the root only when home ends, so getHomeBeanList shows floors
            // only after that point.
            homeBean.setFloorBeanList(floorBeanList);
        } else if (qName.equals(CONF)) {

        } else if (qName.equals(ALARM)) {
            alarmBean.setmAlarmAreaList(alarmAreaBeanList);
            alarmBeanList.add(alarmBean);
        } else if (qName.equals(ALARMS)) {
            homeBean.setAlarmBeanList(alarmBeanList);
        } else if (qName.equals(LON_COLOR_TRIPS)) {
            homeBean.setColouredLigtsList(colouredLigtsList);
        }
        // Cleared on every end tag so characters drops text that lies between elements.
        currentNodeName = null;

    }

    @Override
    public void endDocument() throws SAXException {
        Log.d(TAG, "endDocument() called");
    }
}
