/*
 * Eager process-wide singleton for the root certificate bytes; getRootCert returns the stored
 * array itself, not a copy.
 */
package com.smarthome.aoogee.app.model.ble;

/**
 * 证书配网使用的根证书缓存，未导入证书时为null
 */
public class CertCacheService {

    private static final CertCacheService INSTANCE = new CertCacheService();

    private byte[] rootCert;

    public static CertCacheService getInstance() {
        return INSTANCE;
    }

    public byte[] getRootCert() {
        return rootCert;
    }
}
