// Stand-in for the AWS SDK's Regions enum (the AWS Android SDK is not served): the regions the app names.
package com.amazonaws.regions;

public enum Regions {
    EU_WEST_1("eu-west-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
