package ch.talterio.jastine.server;

import ch.talterio.jastine.net.ClientSession;

import java.util.Date;

/**
 * A client session as the status window shows it (login and logout time).
 */
public class Session extends ClientSession {

    /**
     * The login time is the client session's start time, and the logout time is its end time.
     */
    public Date getLogin() {
        return getStartTime();
    }

    public Date getLogout() {
        return getEndTime();
    }
}
