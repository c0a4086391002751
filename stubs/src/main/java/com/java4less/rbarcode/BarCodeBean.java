// Stand-in for an outside barcode painter (com.java4less.rbarcode): a linear barcode drawn with ZXing.
package com.java4less.rbarcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * A barcode painted into an area of {@link #setSize} pixels: modules of {@link #X} cm, bars of
 * {@link #barHeightCM} cm at {@link #resolution} pixels per cm, the code's text under the bars when
 * {@link #textFont} is set. This bean draws Code 128 (its check character is always part of the symbol);
 * {@link BarCode2D} draws PDF417.
 */
public class BarCodeBean {
    /** Pixels per cm. */
    public int resolution = 38;
    /** Module (narrowest bar) width in cm. */
    public double X = 0.03;
    /** Bar height in cm. */
    public double barHeightCM = 1.0;
    public double leftMarginCM = 0.0;
    public double topMarginCM = 0.0;
    /** Barcode kind, as the caller chose it; see the class comment. */
    public int barType = 0;
    /** The text to encode. */
    public String code = "";
    /** Whether an extra check character is added to the text (Code 128 always has its own). */
    public boolean checkCharacter = false;
    /** Font of the text under the bars, or null for no text. */
    public Font textFont = null;
    public Color backColor = Color.white;
    public Color barColor = Color.black;

    private final Dimension size = new Dimension(100, 50);

    public void setSize(int width, int height) {
        size.setSize(width, height);
    }

    public Dimension getSize() {
        return new Dimension(size);
    }

    /** Paints the background and the code. */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(backColor);
        g2.fillRect(0, 0, size.width, size.height);
        if (code == null || code.isEmpty()) {
            return;
        }
        BitMatrix bars;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
            bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 0, 1, hints);
        } catch (IllegalArgumentException e) {
            return;
        }
        double module = X * resolution;
        double left = leftMarginCM * resolution;
        double top = topMarginCM * resolution;
        double height = barHeightCM * resolution;
        g2.setColor(barColor);
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                g2.fill(new Rectangle2D.Double(left + x * module, top, module, height));
            }
        }
        if (textFont != null) {
            g2.setFont(textFont);
            FontMetrics fm = g2.getFontMetrics();
            double width = bars.getWidth() * module;
            int tx = (int) (left + (width - fm.stringWidth(code)) / 2);
            g2.drawString(code, Math.max(0, tx), (int) (top + height) + fm.getAscent());
        }
    }
}
