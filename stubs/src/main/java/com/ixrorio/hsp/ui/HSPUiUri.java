package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the HSP platform's UI address: a registered view's name and its parameters. */
public class HSPUiUri {
    private final String name;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    /** defaults as registered: "key=value&key=value". */
    HSPUiUri(String name, String defaults) {
        this.name = name;
        for (String pair : defaults.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    String getName() {
        return name;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }
}
