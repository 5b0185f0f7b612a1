// Stand-in for the AWS SDK's Region (the AWS Android SDK is not served): one region a client is set to.
package com.amazonaws.regions;

public final class Region {
    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region.getName());
    }

    public String getName() {
        return name;
    }
}
