/*
 * Holds the pair of server domains from one group of the standby list: server0 from the server
 * with id 1, server1 from id 2. Either stays null if the group lacks that server.
 */
package com.norveza.cartoon.beans;

public class StandbyServerInfo {
	
	private String server0;
	
	private String server1;

	public String getServer0() {
		return server0;
	}
	
	public void setServer0(String server0) {
		this.server0 = server0;
	}
	
	public String getServer1() {
		return server1;
	}
	
	public void setServer1(String server1) {
		this.server1 = server1;
	}
	
	
}
