package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OnlineServicesTest
{
	/** The stand-in's account password, with the characters a query string gives a meaning to */
	static final String PASSWORD = "se cr&t+#1";

	@BeforeAll
	static void stub() throws Exception
	{
		ensureDatabase();
	}

	@Test
	void geocoderFindsThePositionAndCountyOfAnAddress() throws Exception
	{
		GeoLocation geo = GeoCoder.Find("12 Congress Ave Austin TX");
		assertEquals(30.2713, geo.latitude, 1e-9);
		assertEquals(-97.7426, geo.longitude, 1e-9);
		assertEquals("Travis", geo.county);

		// an address the service can't place
		geo = GeoCoder.Find("1 Nowhere Lane Atlantis");
		assertEquals(0.0, geo.latitude);
		assertEquals("", geo.county);
	}

	@Test
	void qrzLookupLogsInAndAddsTheLocalTenTenNumber() throws Exception
	{
		QRZxml qrz = new QRZxml();
		CallBookFields call = qrz.LookupCall("k5abc", "k5abc", PASSWORD);
		assertTrue(qrz.isOnline());
		assertEquals("K5ABC", call.callsign);
		assertEquals("John Public", call.name);
		assertEquals("Dallas", call.city);
		assertEquals("KD5XYZ", call.p_callsign);
		assertEquals("12345", call.tenten);
		// before Local Update has built the database the record comes without ten-ten data
		call = withoutDatabase(() -> qrz.LookupCall("K5ABC", "k5abc", PASSWORD));
		assertEquals("K5ABC", call.callsign);
		assertNull(call.tenten);

		QRZxml refused = new QRZxml();
		assertEquals("", refused.LookupCall("K5ABC", "k5abc", "wrong").callsign);
		assertFalse(refused.isOnline());
		assertFalse(refused.getXmlError().isEmpty());
	}

	@Test
	void qrzLookupLogsInAgainWhenTheSessionEndsAndGivesNothingWithoutTheService() throws Exception
	{
		QRZxml qrz = new QRZxml();
		assertEquals("K5ABC", qrz.LookupCall("K5ABC", "k5abc", PASSWORD).callsign);
		// the service ends the session: that lookup fails, and the next one logs in again
		set(qrz, "xmlsession", "ended");
		assertEquals("", qrz.LookupCall("K1JKL", "k5abc", PASSWORD).callsign);
		assertEquals("K1JKL", qrz.LookupCall("K1JKL", "k5abc", PASSWORD).callsign);

		// the service can't be reached: nothing comes back, not the last record
		assertNull(offline(() -> qrz.LookupCall("K5ABC", "k5abc", PASSWORD)).callsign);
		QRZxml first = new QRZxml();
		assertNull(offline(() -> first.LookupCall("K5ABC", "k5abc", PASSWORD)).callsign);
		assertFalse(first.isOnline());
	}
}
