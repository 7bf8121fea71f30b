/*
 * Checks that HamCalc.Distance takes its unit from the configuration: codes 0, 1 and 3 give
 * statute miles, nautical miles and kilometres, so kilometres / 1.609344 and / 1.852 must match
 * the other two.
 */
package com.lorrimex.calllookup;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HamCalcTest
{
	@Test
	void distanceFollowsTheUnitCodesOfTheConfiguration() throws Exception
	{
		String hartford = "FN31ps", dallas = "EM12os";
		Utility.myProps.setDistanceType(0);
		double statute = HamCalc.Distance(hartford, dallas);
		Utility.myProps.setDistanceType(1);
		double nautical = HamCalc.Distance(hartford, dallas);
		Utility.myProps.setDistanceType(3);
		double kilometres = HamCalc.Distance(hartford, dallas);
		assertEquals(2345, kilometres, 5);
		assertEquals(kilometres / 1.609344, statute, 2);
		assertEquals(kilometres / 1.852, nautical, 2);
	}
}
