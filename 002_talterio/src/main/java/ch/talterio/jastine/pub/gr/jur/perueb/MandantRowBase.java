/*
 * Holds the per-mandant state behind one table row: the FormData, plus Boolean flags for takeover
 * and for the securities, debts and real-estate areas. All flags start as TRUE, so every row and
 * area is selected at first. MandantTableModel reads and writes these flags directly for its
 * columns.
 */
package ch.talterio.jastine.pub.gr.jur.perueb;

import ch.talterio.jastine.pub.gr.importer.data.FormData;

/**
 * This Object is parent of MandantRow
 */
public abstract class MandantRowBase{
	
	// Nur die interessanten Bereiche muessen uebernommen werden.
	private Boolean takeover = Boolean.TRUE;
	
	// Der Mandant
	private FormData mandant;
	
	// Bereiche, die uebernommen werden sollen
	private Boolean debts = Boolean.TRUE;
	private Boolean securities = Boolean.TRUE;
	private Boolean realEstate = Boolean.TRUE;
	
	public MandantRowBase(FormData mandant) {
		super();
		this.mandant = mandant;
	}
	
		
	/**
	 * Returned as a Boolean object, which callers such as getSelectedMandants unbox.
	 */
	public Boolean getTakeover() {
		return takeover;
	}

	public void setTakeover(Boolean takeover) {
		this.takeover = takeover;
	}

	public Boolean getRealEstate() {
		return realEstate;
	}
	public void setRealEstate(Boolean realEstate) {
		this.realEstate = realEstate;
	}
	public Boolean getDebts() {
		return debts;
	}
	public void setDebts(Boolean debts) {
		this.debts = debts;
	}

	public Boolean getSecurities() {
		return securities;
	}
	public void setSecurities(Boolean securities) {
		this.securities = securities;
	}

	public FormData getMandant() {
		return mandant;
	}
	
	public void setMandant(FormData mandant) {
		this.mandant = mandant;
	}
}
