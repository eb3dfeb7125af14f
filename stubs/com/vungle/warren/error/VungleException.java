// Stand-in for Vungle's VungleException: only what this SDK calls.
package com.vungle.warren.error;

public class VungleException extends Exception {
}
