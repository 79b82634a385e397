// Stand-in for the Kiip SDK's base class of HandlerHelper.
package me.kiip.sdk;

public class a_2 {
    public a_2() {
    }
}
