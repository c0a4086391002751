package ch.talterio.jfw.util;

/** Helpers under the name program 002's upload container imports (thin subclass of {@link StringUtils}: hasFlag). */
public class WindowUtil extends StringUtils {
}
