/*
 * Response bean declaring a mesh field whose nested MeshBean groups seven string fields: appKey,
 * devId, devKey, epid, ivIndex, netKey and uuid.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;

public class GetDevBleMeshInfoResBean extends EntityBase222  {

    private MeshBean mesh;



    public static class MeshBean implements Serializable {

        private String appKey;
        private String devId;
        private String devKey;
        private String epid;
        private String ivIndex;
        private String netKey;
        private String uuid;


    }
}
