/*
 * Image cell of a table that never takes focus. On screen it scales the image to fit its parent's
 * viewport, multiplied by u() of the grandparent. On a print page it draws at the position given
 * by the G argument, at the viewport size divided by 1.3. The scaled flag decides whether images
 * are passed through E.A when they are set.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jfw.tools.E;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

/**
 * Tabellenfeld fuer Icons.
 * 
 */
public class ImagePanel extends JComponent implements Y, 
                                                      ch.talterio.jastine.K.C.A.B.G
{

  private Image image = null;
  private boolean scaled = false;
  
  public ImagePanel()
  {
    setFocusable(false);
  }
  
  public Object G()
  {
    return null;
  }

  /**
   * When the scaled flag is already on, the incoming image is converted through E.A before it is
   * stored.
   */
  public void A(Image pImage)
  {
    if (isScaled())
      image = E.A(pImage);
    else
      image = pImage;
  }
  
  public Image getImage()
  {
      return image;
  }

  /**
   * true -> Bild auf Zielgroesse skalieren.
   * @param pScaled true -> scaled
   */
  public void setScaled(boolean pScaled)
  {
    // Switching from off to on converts an existing image once; switching from on to off runs it
    // through E.A three times. When the flag does not change, or there is no image, the image is
    // left alone, but the flag is still updated.
    if (image != null && 
        !isScaled() &&
        pScaled)
    {
      image = E.A(image);    
    }
    else if (image != null &&
        isScaled() &&
        !pScaled)
    {
      // Bild erneut aufbereiten.
      image = E.A(image);
      image = E.A(image);
      image = E.A(image);
    }
    
    scaled = pScaled;
  }
  
  public boolean isScaled()
  {
    return scaled;
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  public void paintComponent(Graphics pGraphics)
  {
    if (image != null)
    {
      // The parent must be an R and the grandparent a K.M, since both are cast here. Each axis is
      // scaled by u() divided by image size over viewport size. For example, an image 200 wide, a
      // viewport 100 wide and u() of 1 give a ratio of 2 and a scale of 0.5, so the image is drawn
      // 100 wide.
      Rectangle lViewPort = ((R)getParent()).ὤ();
      Graphics2D lG2D = (Graphics2D)pGraphics;
      double lScalingX = image.getWidth(null) / (double)lViewPort.width;
      double lScalingY = image.getHeight(null) / (double)lViewPort.height;
      lG2D.scale(((ch.talterio.jastine.K.M)getParent().getParent()).u() / lScalingX,
                  ((ch.talterio.jastine.K.M)getParent().getParent()).u() / lScalingY);
      pGraphics.drawImage(image, 0, 0, null);
    }
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.G#A(java.awt.Graphics2D, ch.talterio.jastine.K.C.A.G, java.awt.print.PageFormat)
   */
  public void A(Graphics2D pG, G pG2D, PageFormat format)
  {
    Image lImage = getImage();
    if (lImage != null)
    {
      // The size is the viewport divided by 1.3 and truncated to int. For example, a viewport of
      // 130 by 65 prints at 100 by 50.
      pG.drawImage(lImage,
                   (int)pG2D.ᾙ(),
                   (int)pG2D.ᾒ(),
                   (int)(pG2D.ὤ().width / 1.3), 
                   (int)(pG2D.ὤ().height / 1.3),
                   null);
    }
  }
}
