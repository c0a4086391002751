/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

/** What the host hands a custom code panel: the variables and the host's services (GUIAccess). */
public class CustomCodePanelProxy extends HostVariables {

    private final Map<Class, Object> services = new HashMap<Class, Object>();

    public void putService(Class type, Object service) {
        services.put(type, service);
    }

    public Object getService(Class type) {
        return services.get(type);
    }
}
