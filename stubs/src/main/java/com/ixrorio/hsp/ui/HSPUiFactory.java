package com.ixrorio.hsp.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the HSP platform's UI registry: uri name to the view class and its default parameters. */
public class HSPUiFactory {
    private static final Map<String, String[]> registry = new ConcurrentHashMap<String, String[]>();

    public static void registerUiUri(String uri, String className, String defaults) {
        registry.put(uri, new String[] {className, defaults});
    }

    /** A new address with the registered defaults, or null for a name nobody registered. */
    public static HSPUiUri getUiUri(String uri) {
        String[] entry = registry.get(uri);
        return entry == null ? null : new HSPUiUri(uri, entry[1]);
    }

    static String getClassName(String uri) {
        return registry.get(uri)[0];
    }
}
