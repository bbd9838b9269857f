package com.netease.neox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine's JNI bridge (the engine is not here): each callback the Java
 * side sends to the engine is printed as one line and kept in {@link #heard}.
 */
public class NativeInterface {
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    public static void NativeCallGameCallback(String event, String data) {
        hear("NativeCallGameCallback " + event + " " + data);
    }

    public static void NativeOnAnyCallBack(String event, String data) {
        hear("NativeOnAnyCallBack " + event + " " + data);
    }

    /** The engine's start: which engine library it loads. */
    public static void loadEngine(String libclientPath) {
        System.out.println("engine: loads " + libclientPath);
    }

    private static void hear(String line) {
        heard.add(line);
        System.out.println("engine <- " + line);
    }
}
