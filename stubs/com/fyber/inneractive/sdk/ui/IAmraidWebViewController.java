// Stand-in for Fyber Inneractive's IAmraidWebViewController: only what this SDK calls (its type, searched for by reflection).
package com.fyber.inneractive.sdk.ui;

public class IAmraidWebViewController {
}
