// Stand-in for the OM SDK's ad session configuration.
package c.d.a.a.b.d;

public final class c_2 {
    public final f firstOwner;
    public final f secondOwner;
    public final boolean flag;

    private c_2(f firstOwner, f secondOwner, boolean flag) {
        this.firstOwner = firstOwner;
        this.secondOwner = secondOwner;
        this.flag = flag;
    }

    public static c_2 a(f firstOwner, f secondOwner, boolean flag) {
        return new c_2(firstOwner, secondOwner, flag);
    }
}
