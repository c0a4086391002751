/*
 * Editable zoom selector offering fixed percentages plus a translated fit-to-page-width entry.
 * Whatever the user picks or types is turned into a percentage and clamped to the smallest and
 * largest fixed levels. It is then pushed to the `ZoomHost` only when it differs from the host's
 * current zoom. `setZoom` works the other way, showing a given zoom in the combo and optionally
 * applying it to a view.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jfw.Translator;
import ch.talterio.jfw.tools.NumberTools;
import ch.talterio.jfw.widgets.BaseComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZoomCombo extends BaseComboBox {


  private final static String JST_ZOOM_WIDTH = Translator.getInstance().translate("_jstZoomSeitenbreite");
  /**
   * Every entry except the last must end in '%', because the min and max scans cut off the final
   * character and parse the rest.
   */
  private static String[] ZOOM_LEVELS = {"150%", "125%", "110%", "100%", "90%", "75%", "50%", JST_ZOOM_WIDTH};
  private boolean fitToWidth = false;
  /**
   * With the listed levels these resolve to 150 and 50, and the fit-width label is excluded from
   * both.
   */
  private int maxZoom = maxPercent(ZOOM_LEVELS);
  private int minZoom = minPercent(ZOOM_LEVELS);

  public ZoomCombo(final ZoomHost zoom) {
    this(zoom, "");
  }

  public ZoomCombo(final ZoomHost zoom, String tooltip) {
    super(ZOOM_LEVELS);
    this.setEditable(true);
    this.setToolTipText(tooltip);
    this.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // A trailing '%' is removed only when something precedes it, so "75%" becomes "75".
          String iText = (String) getSelectedItem();
          // Wenn das Zeichen % am Ende steht, dann entfernen
          if (iText != null
              && iText.length() > 1
              && iText.charAt(iText.length() - 1) == '%')
            iText = iText.substring(0, iText.length() - 1);

          int value = 100;
          try {
            value = (new Integer(iText)).intValue();
          }
          catch (Exception ex) {
            // Unparseable input other than the fit-width label puts the host's current zoom back
            // into the combo and changes nothing. The fit-width label maps to 0.
            if (!iText.equals(JST_ZOOM_WIDTH)) {
              setSelectedItem(NumberTools.toPercent(zoom.getZoom()) +"%");
              return;
            }
            value = 0;
          }

          // Out-of-range numbers are clamped and written back. For example, "200" becomes 150 and
          // shows "150%", and "30" becomes 50. A value of 0 is exempt, because it stands for
          // fit-width.
          if (value > maxZoom) {
            value = maxZoom;
            setSelectedItem(value +"%");
          }
          if (value < minZoom && value != 0) {
            value = minZoom;
            setSelectedItem(value +"%");
          }

          double wert = NumberTools.fromPercent(value);

          if (wert != zoom.getZoom())
            zoom.setZoomValue(wert);
        }
      }
    );
  }

  private int maxPercent(String[] zoomLevels){
     int value = 0;
     for (int x =0; x < zoomLevels.length; x++){
       if (!zoomLevels[x].equals(JST_ZOOM_WIDTH))
         value = Math.max(value, (new Integer(zoomLevels[x].substring(0, zoomLevels[x].length()-1))).intValue());
     }
     return value;
  }

  private int minPercent(String[] zoomLevels){
     // Starts at 999 so that the first parsed level always replaces it.
     int value = 999;
     for (int x =0; x < zoomLevels.length; x++){
       if (!zoomLevels[x].equals(JST_ZOOM_WIDTH))
         value = Math.min(value, (new Integer(zoomLevels[x].substring(0, zoomLevels[x].length()-1))).intValue());
     }
     return value;
  }

  public void setZoom(double wert, double darstellungsbereich, ZoomableView view_p, int linker_einzug) {

    // A zoom at or below 0 means fit-to-width. With a view, the zoom is the display area minus the
    // left indent, divided by the content width. For example, (1000 - 100) / 600 = 1.5, which is
    // then clamped to the min and max levels.
    if (wert <=0) {  // Darstellungsbereich
      if (view_p != null) {
        wert = (darstellungsbereich - linker_einzug) / view_p.getContentWidth();
        if (wert < NumberTools.fromPercent(minZoom)) wert = NumberTools.fromPercent(minZoom);
        if (wert > NumberTools.fromPercent(maxZoom)) wert = NumberTools.fromPercent(maxZoom);
      }
      this.setSelectedItem(JST_ZOOM_WIDTH);
      fitToWidth = true;
    } else {
      // A positive zoom is shown as its rounded percentage, and fit-width mode is cleared.
      int prozent = NumberTools.toPercent(wert);
      this.setSelectedItem(prozent + "%");
      fitToWidth = false;
    }
    if (view_p != null) view_p.setZoom(wert);
  }

  /**
   * Reflects only the last `setZoom` call. Choices made in the combo itself do not update it.
   */
  public boolean isFitToWidth(){
    return fitToWidth;
  }

}
