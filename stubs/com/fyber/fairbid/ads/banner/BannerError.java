// Stand-in for Fyber FairBid's BannerError: only what this SDK calls (it is only passed along).
package com.fyber.fairbid.ads.banner;

public class BannerError {
}
