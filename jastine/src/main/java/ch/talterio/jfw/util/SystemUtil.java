package ch.talterio.jfw.util;

/**
 * Another name of {@link StaticUtil} (part 004's PdfTax configuration tool).
 */
public class SystemUtil extends StaticUtil {

    /**
     * The constructor is protected so that this name can be extended in turn.
     */
    protected SystemUtil() {
    }
}
