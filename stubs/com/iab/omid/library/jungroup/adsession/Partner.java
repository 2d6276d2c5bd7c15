// Stand-in for the Open Measurement SDK's Partner (com.iab.omid.library.<x>.adsession): only the
// calls the SDK makes. Holds the integration partner's name and version.
package com.iab.omid.library.jungroup.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("Name is null or empty");
        if (version == null || version.trim().isEmpty()) throw new IllegalArgumentException("Version is null or empty");
        return new Partner(name, version);
    }
}
