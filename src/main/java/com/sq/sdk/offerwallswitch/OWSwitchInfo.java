/*
 * Holds the status attribute read from one offerwall element.
 */
package com.sq.sdk.offerwallswitch;

public class OWSwitchInfo {
	String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
