package ch.talterio.jastine.pub.gr.jur.perueb;

import ch.talterio.jastine.pub.gr.importer.data.FormData;

/**
 * This Object is used to display Information as a table in an frame
 * and to set specific Values if you don't want to get the entire Content of the field.  
 * 
 */
public class MandantRow extends MandantRowBase{

	
	// Bereiche, die uebernommen werden sollen
	private Boolean depreciation = Boolean.TRUE;
	
	/**
	 * For simple mandants all areas are deselected initially.
	 */
	public MandantRow(FormData mandant) {
		// Must run before the isSimpleMandant check, because the base constructor stores the
		// mandant the check reads.
		super(mandant);
		// Simple mandants start with every area cleared, while takeover itself stays TRUE from the
		// base class.
		if (mandant.isSimpleMandant()) {
			setDepreciation(Boolean.FALSE);
			setRealEstate(Boolean.FALSE);
			setDebts(Boolean.FALSE);
			setSecurities(Boolean.FALSE);
		}
	}
	
	/**
	 * Depreciation lives here, not in the base class, so only MandantRow carries all five flags
	 * the table model edits.
	 */
	public Boolean getDepreciation() {
		return depreciation;
	}
	public void setDepreciation(Boolean depreciation) {
		this.depreciation = depreciation;
	}

	/** The client file of the row. */
	public FormData getFormData() {
		return getMandant();
	}

	/** Whether the client has more than the master data (tables), so the detail areas are taken over. */
	public boolean isExtended() {
		return !getMandant().isSimpleMandant();
	}

	public boolean hasDepreciations() {
		return Boolean.TRUE.equals(getDepreciation());
	}

	public boolean hasProperties() {
		return Boolean.TRUE.equals(getRealEstate());
	}

	public boolean hasDebts() {
		return Boolean.TRUE.equals(getDebts());
	}
}
