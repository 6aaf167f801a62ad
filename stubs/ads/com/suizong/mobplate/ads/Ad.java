// Stand-in for the Suizong ad SDK's ad type.
package com.suizong.mobplate.ads;

public interface Ad {
}
