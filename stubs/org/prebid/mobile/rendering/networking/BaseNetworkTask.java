// Stand-in for Prebid's BaseNetworkTask: only what this SDK calls. It holds the response text it is given.
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {

    private final String responseString;

    public BaseNetworkTask(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }

    /** The task's result; here the task itself, which holds the response text. */
    public BaseNetworkTask get() {
        // Never waits, unlike AsyncTask.get.
        return this;
    }
}
