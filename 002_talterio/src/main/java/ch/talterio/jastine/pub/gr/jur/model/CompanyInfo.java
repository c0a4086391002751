/*
 * Gives named company and transaction fields of one document by reading and writing static
 * elements of the given root container through a StaticElementAccessor.
 */
package ch.talterio.jastine.pub.gr.jur.model;

import ch.talterio.jastine.element.ElementContainer;

public class CompanyInfo {
    
    StaticElementAccessor accessor;
    
    public CompanyInfo(ElementContainer _root) {
              
        this.accessor = new StaticElementAccessor(_root);
    }
    
    /**
     * Getters return null when the field is missing, because StaticElementAccessor.getString does.
     */
    public String getTransactionNumber() {
        return accessor.getString("MDT_CTransaktionsnummer");
    }
    
    public void setTransactionNumber(String _transactionNumber) {
        accessor.setValue("MDT_CTransaktionsnummer",_transactionNumber);
    }

    public String getHeadquarters() {
        return accessor.getString("MDT_COrtHauptsitz");
    }

    public String getCompanyName() {
    	
    	return accessor.getString("MDT_CFirmaGenaueBezeichnung1");
    }
    
    // Hole Art-Eigenschaft
    public String getTransactionType() {
    	// A missing field reads as 0, so it falls to the empty default; stored values 11 to 15 map
    	// to "11a" to "11e", for example 13 gives "11c".
    	int n = accessor.getInt("MDT_NArt");
        switch(n) {
            case 11: return "11a";
            case 12: return "11b";
            case 13: return "11c";
            case 14: return "11d";
            case 15: return "11e";
            default: return "";
		}
    }
}
