/*
 * Checks that EncryptUtils.enCrypt gives a different result on two calls with the same text and
 * key, and that deCrypt with that key restores the text.
 */
package com.smarthome.aoogee.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptUtilsTest {

    @Test
    public void theSameTextEncryptsDifferentlyEachTimeAndDecryptsBack() throws Exception {
        String first = EncryptUtils.enCrypt("living room light", "home-key");
        String second = EncryptUtils.enCrypt("living room light", "home-key");

        assertNotEquals(first, second);
        assertEquals("living room light", EncryptUtils.deCrypt(first, "home-key"));
    }
}
