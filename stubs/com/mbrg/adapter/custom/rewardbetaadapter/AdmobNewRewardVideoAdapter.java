// Stand-in for Mintegral's AdMob custom-event adapter AdmobNewRewardVideoAdapter: only what this SDK calls (its type, searched for by reflection).
package com.mbrg.adapter.custom.rewardbetaadapter;

public class AdmobNewRewardVideoAdapter {
}
