// Stand-in for Nimbus' NimbusResponse: only what this SDK calls. It holds the bid it is given.
package com.adsbynimbus.request

import com.adsbynimbus.openrtb.response.BidResponse

class NimbusResponse(val bid: BidResponse?)
