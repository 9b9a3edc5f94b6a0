/*
 * Response bean whose data field holds a list of ShortcutHttpBean entries, passed through by
 * reference and null until setData is called.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.ShortcutHttpBean;

import java.util.List;

public class ShortcutListResBean extends EntityBase222 {


    private List<ShortcutHttpBean> data;




    public List<ShortcutHttpBean> getData() {
        return data;
    }

    public void setData(List<ShortcutHttpBean> data) {
        this.data = data;
    }


}
