// Stand-in for the IronSource SDK's placement / reward.
package c.e.b.v0;

public final class l {
    public final String name;
    public final String rewardName;
    public final int amount;

    public l(String name, String rewardName, int amount) {
        this.name = name;
        this.rewardName = rewardName;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return name + ": " + amount + " " + rewardName;
    }
}
