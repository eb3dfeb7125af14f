// Stand-in for InMobi's InMobiAdRequestStatus: only what this SDK calls.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
