// Stand-in for the Facebook SDK's callback manager.
package com.facebook;

public class e {
    public static class a_2 {
        public static e a() {
            return new e();
        }
    }
}
