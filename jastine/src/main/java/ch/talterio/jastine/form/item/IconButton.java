package ch.talterio.jastine.form.item;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Button that displays a picture loaded from an icon path, with an optional
 * rollover icon loaded from a rollover icon path.
 * 
 * Subclasses write actionPerformed().
 */
public abstract class IconButton extends JfwButton implements FormComponent, ActionListener
{
   private ImageIcon icon                    = null;
   private ImageIcon rolloverIcon            = null;
   private String    iconPath                = null;
   private String    rolloverIconPath        = null;
   
   
   
   /**
    * Set up margin, text key and action listener
    */ 
   @Override
   protected void initialize( )
   {
      super.initialize();
      // A margin of one pixel leaves room for the picture; the null text key keeps the button
      // showing only the icon.
      setMargin( new Insets( 1, 1, 1, 1 ) );
      this.setTextKey( null );
      addActionListener( this );
   }
   public abstract void actionPerformed(ActionEvent e);
   
   
   
   
   /**
    * Loads icon and sets in button
    * @return the loaded button icon
    */
   public Icon loadIcon( )
   {
      if( null == icon )
      {
        if( null == iconPath )
        {
          return( null );
        }
        else
        {
          // The icon is loaded once and cached; a later change of iconPath has no effect until
          // storeIcon is called.
          icon = new ImageIcon( ResourceLoader.getInstance().getResourceUrl( iconPath ) );
          icon = tintIcon( icon, "color.bg.button" );
          super.setIcon( icon );
        }
      }
      return( icon );
   }
   
   
   /**
    * Loads rollover icon and sets in button
    * @return the loaded rollover icon
    */
   public Icon getRolloverIcon( )
   {
      if( null == rolloverIcon )
      {
        if( null == rolloverIconPath )
        {
          return( null );
        }
        else
        {
          rolloverIcon = new ImageIcon( ResourceLoader.getInstance().getResourceUrl( rolloverIconPath ) );
          // The rollover icon takes the focus border color, while the normal icon takes the button
          // background color.
          rolloverIcon = tintIcon( rolloverIcon, "color.border.focus" );
          super.setRolloverIcon( rolloverIcon );
        }
      }
      return( rolloverIcon );
   }
   

   /**
    * Sets icon used by button
    * @param icon
    */
   public void storeIcon( ImageIcon icon )
   {
      this.icon = icon;
      super.setIcon( icon );
   }
   

   /** 
    * Sets rollover icon used by button
    * @param icon
    */
   public void storeRolloverIcon( ImageIcon icon )
   {
      this.rolloverIcon  = icon;
      super.setRolloverIcon( icon );
   }
   

   /** 
    * @return iconPath
    */
   public String getIconPath( )
   {
      return( this.iconPath );
   }
   
   
   /** 
    * @param iconPath
    */
   public void setIconPath( String iconPath )
   {
      this.iconPath = iconPath;
   }
   

   /** 
    * @return rolloverIconPath
    */
   public String getRolloverIconPath( )
   {
      return( this.rolloverIconPath );
   }
   
   
   /** 
    * @param rolloverIconPath
    */
   public void setRolloverIconPath( String rolloverIconPath )
   {
      this.rolloverIconPath = rolloverIconPath;
   }
   
   
   /**
    * Tints the provided icon, replacing red with the color
    * set under the given key (white if there is none)
    * @param icon to be tinted
    * @param colorTag
    * @return the tinted icon
    */
   public ImageIcon tintIcon( ImageIcon icon, String colorTag )
   {
     //change red to the configured color
     Color cStart = Color.RED;
     Color cEnd;
     Color c = Settings.getInstance().getColor( colorTag );
     
     // Without a configured color the red parts become white.
     if(c != null)
      {
        cEnd = c;
      }
     else
      {
        cEnd = Color.WHITE;
      }
     
     Image img = StringUtils.tint( icon.getImage(), icon.getImage().getWidth( this ),
                          icon.getImage().getHeight( this ), cStart, cEnd );
     
     return( new ImageIcon( img ) );
   }
   
}
