// Stand-in for the Domob ad SDK's manager: nothing to set up, no network.
package cn.domob.android.ads;

public class DomobAdManager {

	public static void setPublisherId(String id) {
	}
}
