/*
 * Runs DBFileCopier, then expects the stored rate version to equal the asset's version, and
 * RateManager.GetRate to return the row for the longest matching prefix, or null when no prefix
 * matches.
 */
package com.RenviMex.Nizcall000.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7, rates: the asset database is installed, then looked up by the longest prefix. */
@RunWith(RobolectricTestRunner.class)
public class RateDatabaseTest {

	@Test
	public void installedRatesAreFoundByLongestPrefix() {
		Context context = RuntimeEnvironment.getApplication();
		// The copier is built only for its effect, since the version check and the lookups below
		// depend on the installed database.
		new DBFileCopier(context);
		assertEquals(Call000Status.RateVersionInAsset, Call000Status.GetRateVersion(context));

		RateManager rates = new RateManager(context);
		// For 12135550123 the row with prefix 1213 is expected, with rate 0.8.
		nizDataSet la = rates.GetRate("0", "12135550123", "6");
		assertEquals("1213", la.getData(RateManager.CountrCodeName));
		assertEquals(0.8, Double.parseDouble(la.getData(RateManager.RateName)), 0.001);
		nizDataSet seoulMobile = rates.GetRate("1", "821012345678", "1");
		assertEquals("8210", seoulMobile.getData(RateManager.CountrCodeName));
		assertEquals(80, Double.parseDouble(seoulMobile.getData(RateManager.RateName)), 0.001);
		// 8221234567 is expected to match a Korea row, not the mobile prefix 8210.
		assertEquals("Korea", rates.GetRate("1", "8221234567", "1").getData(RateManager.CountryName));
		// No prefix of 99912345 is in the table, so the lookup gives null.
		assertNull(rates.GetRate("0", "99912345", "6"));
	}
}
