// Stand-in for Meta Audience Network's AdError: only what this SDK calls.
package com.facebook.ads;

public class AdError {
}
