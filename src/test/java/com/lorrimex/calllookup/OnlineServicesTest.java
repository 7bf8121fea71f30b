package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OnlineServicesTest
{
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
	}

	@Test
	void qrzLookupLogsInAndAddsTheLocalTenTenNumber() throws Exception
	{
		QRZxml qrz = new QRZxml();
		CallBookFields call = qrz.LookupCall("k5abc", "k5abc", "secret");
		assertTrue(qrz.isOnline());
		assertEquals("K5ABC", call.callsign);
		assertEquals("John Public", call.name);
		assertEquals("Dallas", call.city);
		assertEquals("KD5XYZ", call.p_callsign);
		assertEquals("12345", call.tenten);

		QRZxml refused = new QRZxml();
		assertEquals("", refused.LookupCall("K5ABC", "k5abc", "wrong").callsign);
		assertFalse(refused.isOnline());
		assertFalse(refused.getXmlError().isEmpty());
	}
}
