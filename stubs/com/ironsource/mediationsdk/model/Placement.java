// Stand-in for ironSource's Placement: only what this SDK calls.
package com.ironsource.mediationsdk.model;

public class Placement {
}
