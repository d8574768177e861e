/*
 * Stand-in for the Cocos2d-x Lua bridge, which is not served by any registry. It stands for the
 * Lua VM: each call prints one line and is kept in CALLS, in order, for the caller to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        record("lua " + luaFunctionId + ": " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        record("lua " + luaFunctionId + " released");
        return 0;
    }

    private static void record(String line) {
        System.out.println(line);
        CALLS.add(line);
    }
}
