// Stand-in for the Suizong ad SDK's ad request.
package com.suizong.mobplate.ads;

public class AdRequest {
}
