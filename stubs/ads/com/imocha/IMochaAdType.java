// Stand-in for the iMocha ad SDK's ad type.
package com.imocha;

public enum IMochaAdType {
	BANNER
}
