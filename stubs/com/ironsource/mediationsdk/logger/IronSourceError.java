// Stand-in for ironSource's IronSourceError: only what this SDK calls.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
