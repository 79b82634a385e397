// Stand-in for the OM SDK's partner (integration name and version).
package c.d.a.a.b.d;

public final class g {
    public final String name;
    public final String version;

    private g(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static g a(String name, String version) {
        return new g(name, version);
    }
}
