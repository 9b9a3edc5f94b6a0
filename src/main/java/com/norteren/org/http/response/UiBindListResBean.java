/*
 * Response bean carrying uiBindList, a list of PanelUpdateReqBean entries from the request
 * package, returned as stored and null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class UiBindListResBean extends EntityBase222 {

    private List<PanelUpdateReqBean> uiBindList;

    public List<PanelUpdateReqBean> getUiBindList() {
        return uiBindList;
    }

    public void setUiBindList(List<PanelUpdateReqBean> uiBindList) {
        this.uiBindList = uiBindList;
    }

}
