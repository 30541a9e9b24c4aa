/*
 * Plain JUnit checks of the Util and DeviceUtil rules for account, password, verify code, mobile
 * number, null strings, URL params and version comparison.
 */
package com.evsavo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.LinkedHashMap;

/** The plain rules that the screens and the update prompt rest on. */
public class CheckRulesTest {

    @Test
    public void accountAndPasswordAreSixToSixteenLettersOrDigits() {
        // 6 and 16 characters pass, 5 and 17 fail, and an underscore fails.
        assertTrue(Util.isMatchAccount("abc123"));
        assertTrue(Util.isMatchAccount("abcdefgh12345678"));
        assertFalse(Util.isMatchAccount("abc12"));
        assertFalse(Util.isMatchAccount("abcdefgh123456789"));
        assertFalse(Util.isMatchAccount("abc_123"));
        assertTrue(Util.isMatchPassword("Secret1"));
        // Non-ASCII letters make a password fail.
        assertFalse(Util.isMatchPassword("密码123456"));
    }

    @Test
    public void verifyCodeAndMobileNumber() {
        // A verify code must be 4 characters: 3 and 5 fail.
        assertTrue(Util.isMatchVerify("a1B2"));
        assertFalse(Util.isMatchVerify("123"));
        assertFalse(Util.isMatchVerify("12345"));
        // 11 digits starting with 1 pass; a leading 2, 10 digits or 12 digits fail.
        assertTrue(Util.isMobileNumber("13912345678"));
        assertFalse(Util.isMobileNumber("23912345678"));
        assertFalse(Util.isMobileNumber("1391234567"));
        assertFalse(Util.isMobileNumber("139123456789"));
    }

    @Test
    public void nullMeansNullEmptyOrTheWordNull() {
        assertTrue(Util.isNull(null));
        assertTrue(Util.isNull(""));
        assertTrue(Util.isNull("null"));
        // A single space counts as not null, so no trimming happens.
        assertFalse(Util.isNull(" "));
    }

    @Test
    public void urlParamsTakeThePrefixOfTheirMode() {
        LinkedHashMap<String, String> one = new LinkedHashMap<>();
        one.put("a", "1");
        // One entry makes map order irrelevant; only the prefix changes between modes, and a null
        // map gives "".
        assertEquals("?a=1", Util.getUrlParams(new java.util.HashMap<>(one), SdkConstants.PREFIX_QUESTION_MARK));
        assertEquals("&a=1", Util.getUrlParams(new java.util.HashMap<>(one), SdkConstants.PREFIX_AMPERSAND));
        assertEquals("a=1", Util.getUrlParams(new java.util.HashMap<>(one), SdkConstants.PREFIX_NONE));
        assertEquals("", Util.getUrlParams(null, SdkConstants.PREFIX_QUESTION_MARK));
    }

    @Test
    public void versionIsGreaterOnlyWhenANumberPartIsHigher() {
        // Parts are compared as numbers, so 1.10 beats 1.9. An extra part wins only when it is
        // above zero: 1.2.1 > 1.2, but 1.2.0 is not. An empty or null version gives false.
        assertTrue(DeviceUtil.isVersionGreater("1.2.4", "1.2.3"));
        assertFalse(DeviceUtil.isVersionGreater("1.2.3", "1.2.4"));
        assertFalse(DeviceUtil.isVersionGreater("1.2.3", "1.2.3"));
        assertTrue(DeviceUtil.isVersionGreater("1.10", "1.9"));
        assertTrue(DeviceUtil.isVersionGreater("1.2.1", "1.2"));
        assertFalse(DeviceUtil.isVersionGreater("1.2.0", "1.2"));
        assertFalse(DeviceUtil.isVersionGreater("1.2", "1.2.1"));
        assertTrue(DeviceUtil.isVersionGreater("2", "1.9"));
        assertFalse(DeviceUtil.isVersionGreater("", "1.0"));
        assertFalse(DeviceUtil.isVersionGreater("1.0", null));
    }
}
