/*
 * Feeds dialed numbers to NizCallHandler.ProcessDialedNumber with a region and the own number
 * 2135550123. It checks the number to call out, the call type and the prefix written into
 * CallParam, and it checks that rejected input returns false with RESULT_NOK.
 */
package com.RenviMex.Nizcall000.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 12-17, the rule they rest on: a dialed number becomes the number to call out and its call type, per region. */
public class NizCallHandlerTest {

	@Test
	public void dialedNumbersAreProcessedPerRegion() {
		// region, dialed, number to call out, call type (0 domestic, 1 international)
		String[][] dialable = {
				{ "2", "000821012345678", "821012345678", "1" },
				{ "1", "00182212345678", "82212345678", "1" },
				{ "1", "0071282212345678", "82212345678", "1" },
				{ "1", "15881234", "8215881234", "0" },
				{ "1", "0212345678", "82212345678", "0" },
				{ "1", "821012345678", "821012345678", "1" },
				{ "0", "011821012345678", "821012345678", "1" },
				{ "0", "5550199", "12135550199", "0" },
				{ "0", "2135550199", "12135550199", "0" },
				{ "0", "12135550199", "12135550199", "0" },
				{ "2", "01012345678", "8601012345678", "0" },
				{ "3", "0312345678", "81312345678", "0" },
				{ "3", "312345678", "81312345678", "0" },
				{ "4", "821012345678", "821012345678", "1" } };
		// Worked cases. In region 0, 5550199 gains 1 and the own number's 213, giving 12135550199.
		// In region 1, 0212345678 drops its 0 and gains 82, giving 82212345678.
		for (String[] c : dialable) {
			CallParam cp = new CallParam();
			assertTrue(c[1], NizCallHandler.ProcessDialedNumber(c[1], Integer.parseInt(c[0]), "2135550123", cp));
			assertEquals(c[1], c[2], cp.processedNumber_);
			assertEquals(c[1], Integer.parseInt(c[3]), cp.callType_);
		}
		// The prefix 00712 is recorded in prefix_ while it is removed from the number to call out.
		CallParam korea = new CallParam();
		NizCallHandler.ProcessDialedNumber("0071282212345678", 1, "2135550123", korea);
		assertEquals("00712", korea.prefix_);

		// Rejected inputs: null, the four-digit 0212, an eight-digit number in region 0, and an
		// 82-led number in region 0, even though regions 1 and 4 accept that number as
		// international.
		String[][] notDialable = { { "1", null }, { "1", "0212" }, { "0", "55501990" }, { "0", "821012345678" } };
		for (String[] c : notDialable) {
			CallParam cp = new CallParam();
			assertFalse(c[1], NizCallHandler.ProcessDialedNumber(c[1], Integer.parseInt(c[0]), "2135550123", cp));
			assertEquals(NizCallHandler.RESULT_NOK, cp.result_);
		}
		// Without an own number, even a seven-digit number in region 0 is rejected, which fits the
		// area code coming from the own number.
		assertFalse(NizCallHandler.ProcessDialedNumber("5550199", 0, null, new CallParam()));
	}
}
