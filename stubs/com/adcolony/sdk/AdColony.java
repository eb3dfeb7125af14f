// Stand-in for AdColony's AdColony facade: the class this SDK probes by name to see that AdColony is present.
package com.adcolony.sdk;

public class AdColony {
}
