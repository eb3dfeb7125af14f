// Stand-in for AdColony's AdColonyZone: only what this SDK calls.
package com.adcolony.sdk;

public class AdColonyZone {
}
