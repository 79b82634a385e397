// Stand-in for the OM SDK's owner enum.
package c.d.a.a.b.d;

public enum f { NATIVE, NONE }
