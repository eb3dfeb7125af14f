// Stand-in for ironSource's AdInfo: only what this SDK calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
