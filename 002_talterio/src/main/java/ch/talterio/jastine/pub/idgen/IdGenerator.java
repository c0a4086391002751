/*
 * Builds an id string: a random draw of 42 becomes 00042 through the five-zero pattern, and the
 * component type id is appended unchanged.
 */
package ch.talterio.jastine.pub.idgen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public final class IdGenerator {
    
    public static String createId(String softwarecomponenttypeId) {

        // Präfix, fünfstellige Zufallszahl und Komponententyp
        int rand = (new Random()).nextInt(100000);
        NumberFormat nf = new DecimalFormat("00000"); 
        return "SofTaxJP" + nf.format(rand) + softwarecomponenttypeId;
    } 

}
