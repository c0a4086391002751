package ch.talterio.jfw.thread;

/**
 * Base class of the framework's worker threads (the data server's connections).
 */
public class BaseThread extends Thread {
}
