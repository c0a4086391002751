/*
 * Offers the zoom presets as an editable combo box and turns each selection or typed entry into a
 * zoom factor for a PageHost. The action listener parses the entry, clamps it to the percent range
 * of the presets and passes it to the host. applyZoom goes the other way, showing a given zoom in
 * the box and setting it on a document, with a zoom of 0 or less meaning fit to page width.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZoomComboBox extends ComboBox {

    /**
     * The localized fit-width label is the only preset without a trailing '%', so the min and max
     * scans skip it.
     */
    private static final String fitWidth = Localization.getInstance().getString("_jstZoomSeitenbreite");
    private static String presets[] = {"150%", "125%", "110%", "100%", "90%", "75%", "50%", fitWidth};
    private boolean autoZoom = false;
    private int maxZoom;
    private int minZoom;

    public ZoomComboBox(final PageHost host) {
        this(host, "");
    }

    public ZoomComboBox(final PageHost host, String tooltip) {
        super(presets);
        setEditable(true);
        setToolTipText(tooltip);

        // With these presets maxZoom is 150 and minZoom is 50.
        maxZoom = maxPreset(presets);
        minZoom = minPreset(presets);

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                String selected = (String) getSelectedItem(); // editable

                // The length check leaves a lone "%" unstripped, so it fails to parse and restores
                // the previous zoom.
                if (selected != null && selected.length() > 1 && selected.charAt(selected.length() - 1) == '%') {
                    // ignore optional '%' symbol
                    selected = selected.substring(0, selected.length() - 1);
                }

                int zoomInPercent = 100;
                try {
                    zoomInPercent = new Integer(selected).intValue();

                } catch (Exception ex) {
                    // Any unparsable text other than the fit-width label puts the host's current
                    // zoom back in the box; no document is passed, so nothing else changes.
                    if (!selected.equals(fitWidth)) {
                        // restore earlier value
                        applyZoom(host.getZoom(), 0, null, 0);
                        return;
                    }
                    // fit to page width
                    zoomInPercent = 0;
                }

                // Set in allowed range
                if (zoomInPercent > maxZoom) {
                    zoomInPercent = maxZoom;
                    setSelectedItem(zoomInPercent + "%");
                }
                if (zoomInPercent < minZoom && zoomInPercent != 0) {
                    zoomInPercent = minZoom;
                    setSelectedItem(zoomInPercent + "%");
                }

                double newZoom = StringUtils.fromPercent(zoomInPercent);
                // The host is only told when the factor really changes.
                if (newZoom != host.getZoom()) {
                    host.setZoom(newZoom);

                }
            }
        });
    }

    private int maxPreset(String presets[]) {
        int max = 0;

        for (int i = 0; i < presets.length; i++) {
            if (!presets[i].equals(fitWidth)) {
                max = Math.max(max, new Integer(presets[i].substring(0, presets[i].length() - 1)).intValue());
            }
        }
        return max;
    }

    private int minPreset(String presets[]) {
        // Starting at 999 lets any preset below it become the minimum.
        int min = 999;

        for (int i = 0; i < presets.length; i++) {
            if (!presets[i].equals(fitWidth)) {
                min = Math.min(min, new Integer(presets[i].substring(0, presets[i].length() - 1)).intValue());
            }
        }
        return min;
    }

    public void applyZoom(double zoom, double availableWidth, DocumentPane document, int margin) {

        if (zoom <= 0) { // Fit Seitenbreite, 0, undefiniert
            if (document != null) {
                // With availableWidth 1000, margin 40 and page width 800, zoom is 960 / 800 = 1.2,
                // then held within the preset range.
                zoom = (availableWidth - margin) / document.getPageWidth(); // zoom to window width
                if (zoom < StringUtils.fromPercent(minZoom)) {
                    zoom = StringUtils.fromPercent(minZoom);
                }
                if (zoom > StringUtils.fromPercent(maxZoom)) {
                    zoom = StringUtils.fromPercent(maxZoom);
                }
            }
            setSelectedItem(fitWidth);
            // isAutoZoom reports this fit-width mode until a fixed zoom is applied.
            autoZoom = true;

        } else {

            int zoomInPercent = StringUtils.toPercent(zoom);
            setSelectedItem(zoomInPercent + "%");
            autoZoom = false;
        }

        // Without a document only the box text and the mode flag change.
        if (document != null) {
            document.setZoom(zoom);
        }
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }
}
