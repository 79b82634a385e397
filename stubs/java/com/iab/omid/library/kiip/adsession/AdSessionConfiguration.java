// Stand-in for the OM SDK's ad session configuration.
package com.iab.omid.library.kiip.adsession;

public final class AdSessionConfiguration {
    public final Owner firstOwner;
    public final Owner secondOwner;
    public final boolean flag;

    private AdSessionConfiguration(Owner firstOwner, Owner secondOwner, boolean flag) {
        this.firstOwner = firstOwner;
        this.secondOwner = secondOwner;
        this.flag = flag;
    }

    /**
     * Keeps any owners, where the OM SDK throws on a NONE first owner.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(Owner firstOwner, Owner secondOwner, boolean flag) {
        return new AdSessionConfiguration(firstOwner, secondOwner, flag);
    }
}
