// Stand-in for Mintegral's MBConfiguration: only what this SDK calls (its presence, checked by name).
package com.mbridge.msdk.out;

public class MBConfiguration {
}
