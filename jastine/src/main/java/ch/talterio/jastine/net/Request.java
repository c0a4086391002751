package ch.talterio.jastine.net;

import ch.talterio.jastine.server.ContextStore;

import java.net.InetAddress;
import java.util.Date;

/**
 * A client session on the Jastine data server: its id, the address it comes from, the context it
 * works in and when it started and ended. The server thread keeps the active ones and a history.
 */
public class Request {

    /**
     * Only this package and subclasses can assign the id, since setId is protected.
     */
    private long id;
    private InetAddress source;
    private ContextStore context;
    private Date startTime;
    private Date endTime;
    private boolean released;

    public long getId() {
        return id;
    }

    protected void setId(long id) {
        this.id = id;
    }

    public InetAddress getSource() {
        return source;
    }

    public void setSource(InetAddress source) {
        this.source = source;
    }

    public ContextStore getContext() {
        return context;
    }

    public void setContext(ContextStore context) {
        this.context = context;
    }

    /**
     * Each call overwrites the time with the current clock; both times stay null until marked.
     */
    public void markStarted() {
        startTime = new Date();
    }

    public void markFinished() {
        endTime = new Date();
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /** Called once the server has withdrawn the session from every context. */
    public void release() {
        // Only sets the flag, which this class never clears again.
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
