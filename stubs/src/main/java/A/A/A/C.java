// Stand-in for an outside QR code image maker (obfuscated package A.A.A); hands on to ZXing.
package A.A.A;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** A QR code of a text, drawn as an image: {@code C.A(text, C._B.B).E(moduleSize, quietZone)}. */
public class C {
    /** Image kinds. */
    public enum _B {
        /** Black on white RGB image. */
        B(BufferedImage.TYPE_INT_RGB);

        final int imageType;

        _B(int imageType) {
            this.imageType = imageType;
        }
    }

    private final String text;
    private final _B type;

    private C(String text, _B type) {
        this.text = text;
        this.type = type;
    }

    /** A QR code of the text, to be drawn as an image of the given kind. */
    public static C A(String text, _B type) {
        return new C(text, type);
    }

    /**
     * Draws the code with {@code moduleSize} pixels per module and a quiet zone of {@code quietZone}
     * modules around it; null when the text does not fit in a QR code.
     */
    public BufferedImage E(int moduleSize, int quietZone) {
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            return null;
        }
        int modules = matrix.getWidth() + 2 * quietZone;
        int size = modules * moduleSize;
        BufferedImage image = new BufferedImage(size, size, type.imageType);
        for (int py = 0; py < size; py++) {
            int my = py / moduleSize - quietZone;
            for (int px = 0; px < size; px++) {
                int mx = px / moduleSize - quietZone;
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                image.setRGB(px, py, dark ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return image;
    }
}
