// Stand-in for the Suizong ad SDK's ad size.
package com.suizong.mobplate.ads;

public enum AdSize {
	BANNER
}
