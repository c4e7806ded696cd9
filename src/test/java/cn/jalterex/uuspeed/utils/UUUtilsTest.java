package cn.jalterex.uuspeed.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tunnel's masks: the gateway sends dotted masks, the VPN builder takes prefix lengths. */
public class UUUtilsTest {

    @Test
    public void dottedMasksBecomePrefixLengths() {
        assertEquals(32, UUUtils.parseMask("255.255.255.255"));
        assertEquals(24, UUUtils.parseMask("255.255.255.0"));
        assertEquals(20, UUUtils.parseMask("255.255.240.0"));
        assertEquals(0, UUUtils.parseMask("0.0.0.0"));
    }
}
