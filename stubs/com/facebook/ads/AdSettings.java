// Stand-in for Facebook's Audience Network AdSettings: it keeps the test device hashes.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    public static final Set<String> testDevices = new LinkedHashSet<String>();

    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
