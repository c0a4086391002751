/*
 * Lazily created singleton holding default settings read from the DefaultProperties.properties
 * resource next to this class. destruct clears the values and drops the instance, so the next
 * getInstance builds and loads a fresh one.
 */
package ch.talterio.jastine.pub.startpanel;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DefaultProperties extends ch.talterio.jfw.props.BaseProperties  {
    
    final static Logger logger = Logger.getLogger("pub.vs.nat.DefaultProperties");

    private static DefaultProperties instance = null;
    
    public static synchronized DefaultProperties getInstance() {
        if (instance == null) {
            instance  = new DefaultProperties();
        }
        return instance;
    }
    
    public synchronized void destruct() {
        clearAll();
        instance = null;
    }
    
    /**
     * A read error is only logged, not thrown to the caller.
     */
    protected void loadDefaults() {              
        try {
            load(DefaultProperties.class.getResourceAsStream("DefaultProperties.properties"));
        } catch (IOException ioEx) {
            logger.error("Cannot initialize Defaults.", ioEx);
        }           
    }
}
