/*
 * Checks that an AppVersion built from three numbers equals one parsed from "2.1.0", because
 * List.contains relies on equals.
 */
package com.elvalix.android.mobile.bo;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class AppVersionTest {

	@Test
	public void anEqualVersionIsFoundInACollection() {
		assertTrue(Collections.singletonList(new AppVersion(2, 1, 0)).contains(new AppVersion("2.1.0")));
	}
}
