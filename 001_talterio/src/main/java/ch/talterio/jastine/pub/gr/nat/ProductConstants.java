/*
 * Constants naming the product, its current and previous years and its identifiers, plus file
 * names and a data path derived from them; derived fields are concatenated from simpler ones once,
 * when the interface initializes.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jfw.util.PathUtil;

import java.io.File;

public interface ProductConstants {
	
	public static final int CURRENT_YEAR = 2021;
	public static final String PRODUCT_NAME = "SofTax";

	public static final String NP_CODE = "NP";
	public static final String GR_CODE = "GR";
	public static final String PRODUCT_CANTON = "SofTax GR";
	public static final String PRODUCT_CANTON_YEAR = "SofTax GR 2021";
	public static final String PRODUCT_CANTON_YEAR_NP = "SofTax GR 2021 NP";
	public static final int PREVIOUS_YEAR = 2020;
	/**
	 * Joins PRODUCT_NAME, GR_CODE, PREVIOUS_YEAR and NP with spaces; StartPanelImpl uses it both
	 * as the folder name and as the properties file name of the previous year's user data.
	 */
	public static final String PREVIOUS_FULL_NAME = PRODUCT_NAME + " " + GR_CODE
		+ " " + PREVIOUS_YEAR + " NP";
	public static final String CURRENT_FULL_NAME = PRODUCT_NAME + " " + GR_CODE
		+ " " + CURRENT_YEAR + " NP";
	
	public static final String PRODUCT_ID = PRODUCT_NAME + GR_CODE;
	public static final String PRODUCT_ID_YEAR = PRODUCT_NAME + GR_CODE
		+ CURRENT_YEAR + NP_CODE;
	public static final String CANTON_DIR_SUFFIX = ".Kanton GR";
	public static final String LEGACY_ID_2020 = "softaxn20";	
	public static final String LEGACY_ID_2021 = "softaxn21";	
	/**
	 * Built from PathUtil.getBaseDirectory() plus CANTON_DIR_SUFFIX, a separator and a folder
	 * named with CURRENT_YEAR and NP_CODE.
	 */
	public static final String DATA_DIR = PathUtil.getBaseDirectory()
		+ CANTON_DIR_SUFFIX + File.separator + "SofTax GR " + CURRENT_YEAR 
		+ " " + NP_CODE;

	public static final String CONFIG_FILE_NAME = PRODUCT_NAME.toLowerCase()
		+ ".config";
	
	public static final String PRODUCT_SHORT_NAME = "SofTax";
	public static final String TENANTS_FILE_NAME = "mandanten.properties";
	
	public class FileExtensions {
		public final static String PDF_EXTENSION = ".pdf";
	}
	
}
