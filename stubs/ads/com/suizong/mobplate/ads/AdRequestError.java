// Stand-in for the Suizong ad SDK's request error: only named in callbacks.
package com.suizong.mobplate.ads;

public class AdRequestError {
}
