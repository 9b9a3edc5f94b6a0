/*
 * Response bean carrying one Element with two string fields, epid and mac, read and written
 * through plain accessors on top of EntityBase222.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

public class ElementInfoResBean extends EntityBase222 {


    private Element element;


    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * Element is a non-static inner class, so each instance holds a reference to an enclosing
     * ElementInfoResBean and can only be built through one.
     */
    public class Element {

        private String epid;
        private String mac;

        public String getEpid() {
            return epid;
        }

        public void setEpid(String epid) {
            this.epid = epid;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
