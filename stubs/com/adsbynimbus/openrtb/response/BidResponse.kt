// Stand-in for Nimbus' BidResponse: only what this SDK calls. It holds the values it is given.
package com.adsbynimbus.openrtb.response

class BidResponse(val crid: String?, val type: String?, val markup: String?)
