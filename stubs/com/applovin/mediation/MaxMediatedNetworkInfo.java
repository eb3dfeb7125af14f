// Stand-in for AppLovin MAX's mediated-network info (a waterfall entry's network): only what this SDK calls;
// it returns what it was given.
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {

    private final String name;
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(String name, String adapterClassName) {
        this.name = name;
        this.adapterClassName = adapterClassName;
    }

    public String getName() {
        return name;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
