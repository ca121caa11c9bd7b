/*
 * Checks Utils helpers: phone matching accepts only eleven digits starting with 1, isNumeric
 * rejects a decimal point, and dates convert to and from epoch seconds.
 */
package com.caldadex.activity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void phoneAndNumberChecks() {
		assertTrue(Utils.matchPhone("13800000001"));
		assertFalse(Utils.matchPhone("1380000000"));
		assertFalse(Utils.matchPhone("23800000001"));
		assertFalse(Utils.matchPhone("1380000000a"));
		assertTrue(Utils.isNumeric("0123"));
		assertFalse(Utils.isNumeric("12.5"));
	}

	@Test
	public void timeFormats() {
		String seconds = Utils.getTime("2015-03-05");
		assertEquals("2015-03-05 00:00", Utils.getStrTime(seconds));
		// The next day is exactly 86400 more, so getTime returns seconds. A slash-separated date
		// gives an empty string.
		assertEquals(Long.parseLong(seconds) + 86400, Long.parseLong(Utils.getTime("2015-03-06")));
		assertEquals("", Utils.getTime("05/03/2015"));
	}
}
