// Stand-in for Nimbus' Nimbus: only what this SDK calls (its presence, checked by name).
package com.adsbynimbus

object Nimbus
