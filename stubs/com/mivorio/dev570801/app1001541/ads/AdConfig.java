/*
 * Stand-in for the ad service's ad kinds, which is not rebuilt here.
 */
package com.mivorio.dev570801.app1001541.ads;

public enum AdConfig {
    CONTENT
}
