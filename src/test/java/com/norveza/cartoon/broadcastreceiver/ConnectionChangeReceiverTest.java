/*
 * Drives the connectivity broadcast through AppHost and checks the network type the app keeps in
 * the static Config.NET_TYPE. That type is "wifi" on Wi-Fi, the access point name in lower case on
 * a mobile network, and null on a mobile network with no access point name.
 */
package com.norveza.cartoon.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's receiver, reached by the system's connectivity broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the value from before each test,
	 * and restore puts it back.
	 */
	private final String was = Config.NET_TYPE;

	@After
	public void restore() {
		Config.NET_TYPE = was;
	}

	@Test
	public void wifiAndThenNoNetwork() {
		Config.NET_TYPE = null;
		AppHost.useWifi();
		AppHost.announceNetwork();
		assertEquals("wifi", Config.NET_TYPE);

		AppHost.useMobile(null);
		AppHost.announceNetwork();
		assertNull(Config.NET_TYPE);
	}

	@Test
	public void aMobileNetworkIsToldByItsAccessPoint() {
		AppHost.useMobile("CMNET");
		AppHost.announceNetwork();
		assertEquals("cmnet", Config.NET_TYPE);
	}
}
