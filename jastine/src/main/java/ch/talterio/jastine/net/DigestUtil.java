package ch.talterio.jastine.net;

/**
 * Password digests (SHA-1, 20 bytes) for server contexts: their hex form in the protocol and the
 * context file.
 */
public final class DigestUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private DigestUtil() {
    }

    /**
     * The digest a client sends (after the "HASH:" prefix) as hex: 40 hex digits, the 20 bytes
     * of the SHA-1 digest of the password; 40 zeros stand for no password.
     */
    public static byte[] digest(String hex) {
        return fromHex(hex);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask handles negative bytes: -1 (0xFF) gives "FF".
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        // With odd length, the last hex digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // "FF" parses to 255, and the cast turns it back into -1. Non-hex text throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
