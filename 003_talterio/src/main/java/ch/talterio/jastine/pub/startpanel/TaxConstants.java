/*
 * Shared constants for the application name, tax year and canton, and the titles and config names
 * built from them.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jfw.tools.Tools;

public interface TaxConstants {

    public static final int CURRENT_YEAR = 2019;

    /**
     * Follows CURRENT_YEAR, so it is 2018 now.
     */
    public static final int PREVIOUS_YEAR = CURRENT_YEAR -1;
    
    public static final String CANTON_CODE = "VS";

    public static final String APP_NAME = "VSTax";

    /**
     * APP_TITLE and FULL_TITLE are built the same way and both give VSTax 2019.
     */
    public static final String APP_TITLE =
        APP_NAME + " " + CURRENT_YEAR;
    public static final String CANTON_SUFFIX = ".Kanton " + CANTON_CODE;

    public static final String FULL_TITLE =
        APP_NAME + " " + CURRENT_YEAR;

    /**
     * Lowercased app name followed by Tools.tail of the previous year's digits with length 2.
     */
    public static final String PREVIOUS_CONFIG_NAME =
        APP_NAME.toLowerCase()
        + Tools.tail(String.valueOf(PREVIOUS_YEAR), 2);

    public static final String CONFIG_NAME =
        APP_NAME.toLowerCase()
        + Tools.tail(String.valueOf(CURRENT_YEAR), 2);

    /**
     * Contains no year, so it stays vstax.config from one year to the next.
     */
    public static final String CONFIG_FILE =
        APP_NAME.toLowerCase()
        + ".config";

    public static final int BUFFER_SIZE = 500;

    public static final String CODE_CC = "CC";
    public static final String CODE_VV = "VV";

}
