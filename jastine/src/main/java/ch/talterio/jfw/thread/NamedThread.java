package ch.talterio.jfw.thread;

/**
 * A thread that carries a name from its creation (shown in logs and thread dumps).
 */
public class NamedThread extends BaseThread {

    public NamedThread(String name) {
        // No target, so run() does nothing unless a subclass overrides it.
        setName(name);
    }
}
