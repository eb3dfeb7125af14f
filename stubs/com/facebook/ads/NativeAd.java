// Stand-in for Meta Audience Network's NativeAd: only what this SDK calls.
package com.facebook.ads;

public class NativeAd {
}
