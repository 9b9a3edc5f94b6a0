// Stand-in for the Telink BLE mesh SDK (not served here): a node's composition data (page 0: ids, features, elements and their models).
package com.telink.ble.mesh.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompositionData implements Serializable {

    public int cid;
    public int pid;
    public int vid;
    public int crpl;
    public int features;
    public List<Element> elements = new ArrayList<>();

    public static class Element implements Serializable {
        public int location;
        public List<Integer> sigModels = new ArrayList<>();
        public List<Integer> vendorModels = new ArrayList<>();
    }

    @Override
    public String toString() {
        return String.format("CompositionData{cid=%04X, pid=%04X, vid=%04X, crpl=%d, features=%04X, elements=%d}",
                cid, pid, vid, crpl, features, elements.size());
    }
}
