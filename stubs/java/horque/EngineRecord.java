// Stand-in for the Horque engine, Java half: stubs/native/horque.c hands every native call of
// NativeBindings to record(), which prints it and keeps it, in order, for tests to read.
package horque;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EngineRecord {
    // each call as "Name(arg, arg, ...)"; SendNativeMessage's argument array is spread out
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    // what HTTPPostData answers: whether the engine takes the data it is handed
    public static volatile boolean acceptHttpData = true;

    static void record(String name, Object[] args) {
        StringBuilder list = new StringBuilder();
        append(list, args);
        String call = name + "(" + list + ")";
        calls.add(call);
        System.out.println("engine: " + call);
    }

    private static void append(StringBuilder list, Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Object[]) {
                append(list, (Object[]) arg);
                continue;
            }
            if (list.length() > 0) list.append(", ");
            list.append(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : arg);
        }
    }
}
