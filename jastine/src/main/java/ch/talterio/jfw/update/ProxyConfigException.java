/*
 * Thrown by RemoteProperties when a proxy mode lacks host or port.
 */
package ch.talterio.jfw.update;

public class ProxyConfigException extends Exception {
    public ProxyConfigException(String msg) {
        super(msg);
    }
}
