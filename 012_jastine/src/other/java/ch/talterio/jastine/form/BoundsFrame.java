package ch.talterio.jastine.form;

import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.swing.FrameControl;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame that restores its bounds, extended state and zoom from the user settings
 * and stores them again when it is closed.
 */
public class BoundsFrame extends FrameControl implements ApplicationForm {

	/** key, unter dem gespeichert wird */
	private String boundsKey = null;
	/**
	 * When null, the zoom is neither restored from nor saved to the settings.
	 */
	private String zoomKey = null;
	private String stateKey = null;
  /** the current zoom */
  private double zoom;
  /** position */
  private int x;
  /**
   * These hold the last non-maximized bounds, so a maximized window still saves a usable restore
   * size.
   */
  private int y;
  private int width;
  private int height;

//--------------------------------------------------------------------------------------
// Constructors 
//--------------------------------------------------------------------------------------
  
   /** Legt ein leeres Frame an */
   public BoundsFrame() {
   }

 	/** legt das Frame mit dem Titel an und stellt Bounds, Zustand und Zoom
 	 * anhand der Keys wieder her.
 	 * @param theTitle
 	 * @param boundsKey
 	 * @param zoomKey
 	 * @param stateKey
 	 */
 	public BoundsFrame(String theTitle, String boundsKey, String zoomKey, String stateKey) {
 	    super(theTitle);
 	    
 	    initialize(boundsKey, zoomKey, stateKey);
 	}

 	/** Stores the keys, saves the state on closing and restores bounds, extended state and zoom factor 
	 * @param theBoundsKey key of the bounds; null for default bounds
	 * @param theZoomKey key of the zoom factor; null for 1.0
	 * @param theStateKey key of the extended state; null for maximized
	*/
 	public void initialize(String theBoundsKey, String theZoomKey, String theStateKey) {
 	  
 	  boundsKey = theBoundsKey;
 	  zoomKey = theZoomKey;
 	  stateKey = theStateKey;

 	  // The state is saved when the user closes the window, and again through close().
 	  addWindowListener(new WindowAdapter(){
 	      @Override
 	      public void windowClosing(WindowEvent e) {
 	          saveState();
 	      }
 	  });

 	  // Bounds
 	  restoreBounds();
 	  //State
 	  restoreExtendedState();
 	  // Zoom
 	  restoreZoom();
 	}

 	/**
 	 * Restore the bounds
 	 */
 	private void restoreBounds() {
 	  Rectangle bounds = null;
 	  if (boundsKey != null) {
 	      bounds = UserSettings.getInstance().getRectangle(boundsKey);
		      // if bounds are empty, set default bounds
 	      if ((bounds.width == 0) || (bounds.height == 0)) {
 	          // Example: on a 1920x1080 screen this gives x=100, y=50, 1720x980.
 	          bounds = defaultBounds(100, 50);
		      }
 	  } else {
     	  // if no key was given, set default bounds
 	      bounds = defaultBounds(100, 50);
 	  }
 	  this.height = (int)bounds.getHeight();
 	  this.width = (int)bounds.getWidth();
 	  this.x = (int)bounds.getX();
 	  this.y = (int)bounds.getY();
 	  setSize(new Dimension((int)bounds.getWidth(),(int)bounds.getHeight()));
 	  setLocation((int)bounds.getX(),(int)bounds.getY());
 	}

 	private void restoreExtendedState() {
 	    // Without a state key the frame opens maximized.
 	    int state = FrameControl.MAXIMIZED_BOTH;
 	    if (stateKey != null) {
 	        state = UserSettings.getInstance().getInt(stateKey);
         // A window saved while minimized reopens in normal state instead of as an icon.
         if (state == FrameControl.ICONIFIED) {
             state = FrameControl.NORMAL;
         }
 	    }
 	    setExtendedState(state);
 	}
 	
 	public Rectangle defaultBounds(int borderWidth, int borderHeight) {
 	    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
 	    // The screen is inset by the border on every side, so each dimension shrinks by twice the
 	    // border.
 	    return new Rectangle(borderWidth,borderHeight,size.width-2*borderWidth,size.height-2*borderHeight);
 	}

 	/**
 	 * Restore the zoom factor
 	 */
 	private void restoreZoom() {
 		double zoomfactor = 1.0;
 		if (zoomKey != null) {
 			// The stored value is used as is; no fallback to 1.0 applies when a key exists.
 			zoomfactor = UserSettings.getInstance().getDouble(zoomKey);
 		}
 		this.zoom = zoomfactor;
 	}

 	  /** sets the zoom-factor
 	   * @param newZoom the new zoom
 	   */
 	  public void setZoom(double newZoom) {
 	    this.zoom = newZoom;
 	  }
 	  /** gets the zoom-factor
 	   * @return the current zoom
 	   */
 	  public double getZoom() {
 	    return zoom;
 	  }

 	  /** stores bounds, zoom and extended state under their keys
 	   */
 	  private void saveState() {
 	    if (boundsKey != null) {
 	        // store the current bounds if not maximized
 	        if ((getExtendedState() & MAXIMIZED_BOTH) != MAXIMIZED_BOTH) {
 	            x = getX();
 	            y = getY();
 	            width = getWidth();
 	            height = getHeight();
 	        }
         UserSettings.getInstance().store(boundsKey, new Rectangle(x,y,width,height));
 	    }
 	    if (zoomKey != null) {
         UserSettings.getInstance().store(zoomKey, new Double(getZoom())); 
       }
 	    if (stateKey != null) {
           UserSettings.getInstance().store(stateKey, new Integer(getExtendedState())); 
       }

 	  }

 	  // saves the window state on close
 	  @Override
 	  public void close() {
 	    this.saveState();
 	  }

 	}
