// Stand-in for Fyber FairBid's ImpressionData: only what this SDK calls (it is only passed along).
package com.fyber.fairbid.ads;

public class ImpressionData {
}
