/*
 * Sets up and tears down shared application state. initialize starts the tax manager, registers
 * the public resources and builds the common default properties. It then builds the OS-specific
 * defaults for OS type code 1, 2 or 3; any other code gets the common defaults only. shutdown
 * destroys these in reverse order, OS-specific first and common last. Every method is synchronized
 * on the class.
 */
package ch.talterio.jastine.pub;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jastine.pub.defaults.linux.LinuxDefaultProperties;
import ch.talterio.jastine.pub.defaults.mac.MacDefaultProperties;
import ch.talterio.jastine.pub.defaults.windows.WindowsDefaultProperties;
import ch.talterio.jastine.pub.resources.PubResources;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceLoader;

public class JstPubLifecycle{

	public synchronized static void initialize() {
		
		TaxManager.initialize();
		
		ResourceLoader.getInstance().register(PubResources.class);
		
	     PubDefaultProperties.getInstance().construct();
	     
	     switch( JfwApplication.getOsType() ) {
	     
	     case 1:
	    	 WindowsDefaultProperties.getInstance().construct();
	    	 break;
	    	 
	     case 2:
	    	 MacDefaultProperties.getInstance().construct();
	    break;
	    	 
	     case 3:
	    	 LinuxDefaultProperties.getInstance().construct();
	    	 
	     default:
	     }
	}

	/**
	 * The model class is set only after TaxManager.initialize has run inside initialize.
	 */
	public synchronized static void initializeForClass(Class theClass) {
		initialize();
		TaxManager.getInstance().setTaxModelClass(theClass);
	}

	public synchronized static void shutdown() {
		
	     switch( JfwApplication.getOsType() ) {
	     
	     case 1:
	    	 WindowsDefaultProperties.getInstance().destruct();
	    	 break;
	    	 
	     case 2:
	    	 MacDefaultProperties.getInstance().destruct();
	    break;
	    	 
	     case 3:
	    	 LinuxDefaultProperties.getInstance().destruct();
	    	 
	     default:
	     }
		
		PubDefaultProperties.getInstance().destruct();
	}
}
