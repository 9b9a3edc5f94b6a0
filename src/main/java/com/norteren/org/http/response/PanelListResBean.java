/*
 * Response bean whose keypadList holds PanelUpdateReqBean entries, the same element type
 * UiBindListResBean uses; the list is returned by reference and is null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class PanelListResBean extends EntityBase222 {

    private List<PanelUpdateReqBean> keypadList;

    public List<PanelUpdateReqBean> getKeypadList() {
        return keypadList;
    }

    public void setKeypadList(List<PanelUpdateReqBean> keypadList) {
        this.keypadList = keypadList;
    }


}
