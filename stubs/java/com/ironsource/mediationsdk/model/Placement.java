// Stand-in for the IronSource SDK's placement / reward.
package com.ironsource.mediationsdk.model;

/**
 * Public fields stand where the SDK's class has getters.
 */
public final class Placement {
    public final String name;
    public final String rewardName;
    public final int amount;

    public Placement(String name, String rewardName, int amount) {
        this.name = name;
        this.rewardName = rewardName;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return name + ": " + amount + " " + rewardName;
    }
}
