// Stand-in for an outside 2D barcode painter (com.java4less.rbarcode): PDF417 drawn with ZXing,
// split into several symbols when the data needs more rows than allowed.
package com.java4less.rbarcode;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.PDF417;

/**
 * A PDF417 barcode of {@link #codeBinary} (byte compaction), {@link #PDFColumns} data columns and at most
 * {@link #PDFMaxRows} rows, error correction level {@link #PDFECLevel}. {@link #prepareMacroPDF()} splits
 * the data into {@link #PDFMacroSegmentCount} segments that each fit; {@link #paint} draws segment
 * {@link #PDFMacroSegment}. ZXing writes no macro control block, so {@link #PDFMacroFileId} is kept but not
 * encoded: each segment is a plain symbol of its part of the data.
 */
public class BarCode2D extends BarCodeBean {
    public byte[] codeBinary = null;
    public int PDFColumns = 10;
    public int PDFMaxRows = 30;
    public int PDFECLevel = 2;
    /** 0: binary (byte compaction). */
    public int PDFMode = 0;
    public int[] PDFMacroFileId = null;
    public int PDFMacroSegmentCount = 1;
    public int PDFMacroSegment = 0;

    /** Data bytes per segment, set by prepareMacroPDF. */
    private int segmentBytes = Integer.MAX_VALUE;

    /** Splits the data into as many segments as the column and row limits need. */
    public void prepareMacroPDF() {
        int data = codeBinary == null ? 0 : codeBinary.length;
        // the most bytes one symbol of PDFColumns x PDFMaxRows holds, found by encoding
        int low = 0;
        int high = data;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (encode(Arrays.copyOf(codeBinary, mid)) != null) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        segmentBytes = Math.max(1, low);
        PDFMacroSegmentCount = Math.max(PDFMacroSegmentCount, (data + segmentBytes - 1) / segmentBytes);
        if (PDFMacroSegmentCount < 1) {
            PDFMacroSegmentCount = 1;
        }
    }

    /** The symbol's modules row by row (1 = bar), or null when the bytes do not fit. */
    private byte[][] encode(byte[] bytes) {
        try {
            PDF417 encoder = new PDF417();
            encoder.setCompaction(Compaction.BYTE);
            encoder.setDimensions(PDFColumns, PDFColumns, 3, Math.max(3, Math.min(90, PDFMaxRows)));
            encoder.generateBarcodeLogic(new String(bytes, StandardCharsets.ISO_8859_1), PDFECLevel, false);
            return encoder.getBarcodeMatrix().getMatrix();
        } catch (WriterException e) {
            return null;
        }
    }

    private byte[] segment() {
        if (codeBinary == null) {
            return new byte[0];
        }
        if (PDFMacroSegmentCount <= 1 || segmentBytes == Integer.MAX_VALUE) {
            return codeBinary;
        }
        int from = Math.min(codeBinary.length, PDFMacroSegment * segmentBytes);
        int to = Math.min(codeBinary.length, from + segmentBytes);
        return Arrays.copyOfRange(codeBinary, from, to);
    }

    /** Paints the background and the current segment as a PDF417 symbol. */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(backColor);
        g2.fillRect(0, 0, getSize().width, getSize().height);
        byte[][] rows = encode(segment());
        if (rows == null) {
            return;
        }
        double left = leftMarginCM * resolution;
        double top = topMarginCM * resolution;
        // modules and rows shrink when the symbol would not fit in the painted area
        double module = Math.min(X * resolution, (getSize().width - left) / rows[0].length);
        double rowHeight = Math.min(barHeightCM * resolution, (getSize().height - top) / rows.length);
        g2.setColor(barColor);
        for (int r = 0; r < rows.length; r++) {
            // the encoder keeps the rows bottom-up
            byte[] row = rows[rows.length - 1 - r];
            for (int m = 0; m < row.length; m++) {
                if (row[m] == 1) {
                    g2.fill(new Rectangle2D.Double(left + m * module, top + r * rowHeight, module, rowHeight));
                }
            }
        }
    }
}
