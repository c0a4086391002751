/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The installer variables the host holds (stand-in helper shared by the proxies). Names are kept
 * without the surrounding dollar signs; substitute() replaces every $NAME$ in a text by its value
 * (an unset variable by the empty string) and $/$ by the file separator.
 */
public class HostVariables {

    private final Map<String, Object> variables = new HashMap<String, Object>();

    private static String key(String name) {
        if (name.length() > 1 && name.startsWith("$") && name.endsWith("$")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    public void setVariable(String name, Object value) {
        variables.put(key(name), value);
    }

    public Object getVariable(String name) {
        return variables.get(key(name));
    }

    /** A resource value (localized text) or variable by its key; null when the host has none. */
    public String getValue(String key) {
        Object v = variables.get(key(key));
        return v == null ? null : v.toString();
    }

    public String substitute(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('$', i);
            int end = start < 0 ? -1 : text.indexOf('$', start + 1);
            if (end < 0) {
                sb.append(text.substring(i));
                break;
            }
            String name = text.substring(start + 1, end);
            sb.append(text, i, start);
            if (name.equals("/")) {
                sb.append(File.separator);
            } else if (name.matches("[A-Za-z0-9_.]+")) {
                Object v = variables.get(name);
                sb.append(v == null ? "" : v.toString());
            } else {
                sb.append('$').append(name);
                end = end - 1;
            }
            i = end + 1;
        }
        return sb.toString();
    }
}
