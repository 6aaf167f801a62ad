// Stand-in for the iMocha ad SDK's listener type.
package com.imocha;

public interface IMochaAdListener {

	void onEvent(AdView view, IMochaEventCode code);
}
