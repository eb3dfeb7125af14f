// Stand-in for Chartboost's Ad, a reflection target: this SDK finds it by type and searches it for
// the map of template parameters whose keys ("{% adm %}", "{% crid %}", ...) its config names.
package com.chartboost.sdk.ads;

import java.util.Map;

public class Ad {

    private final Map<String, String> parameters;

    public Ad(Map<String, String> parameters) {
        this.parameters = parameters;
    }
}
