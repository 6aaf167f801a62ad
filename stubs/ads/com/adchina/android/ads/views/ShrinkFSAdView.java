// Stand-in for the AdChina ad SDK's shrinking full-screen ad type: only named in callbacks, never made here.
package com.adchina.android.ads.views;

public class ShrinkFSAdView {
}
