/*
 * Checks that DateUtil.twoDateDifference returns 3 for three days and twelve and a half hours, so
 * the extra part-day does not count.
 */
package com.smarthome.aoogee.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void daysFromAStartDateToALaterEndDateCountUp() throws Exception {
        assertEquals(3, DateUtil.twoDateDifference("2024-03-01 08:00:00", "2024-03-04 20:30:00"));
    }
}
