package ch.talterio.jastine.model.view.table;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.JstAbstractTaxElement;
import ch.talterio.jastine.model.ModelNode;

import java.util.Collection;
import java.util.Observable;

/**
 * Diese Klasse repräsentiert das Aufstellungsobjekt im View.
 * 
 */
public class FreeSetupView extends JstAbstractTaxElement {
	
	/**
	 * Der Constructor.
	 * 
	 * @param owner das übergeordnete Element
	 */
	public FreeSetupView(final ModelNode owner) {
		// The table is built while the element is constructed, so the tax model must already be
		// available from TaxManager.
		super(owner);
		
		TableBuilder builder = new TableBuilder();
		// The builder looks the table up by this name, so it must match the name used in the tax
		// model.
		builder.setName("JstFreieAufstellungTbl");
		builder.setModel(TaxManager.getInstance().getTaxModel());
		builder.setParent(owner);
		builder.build();
	}

	/**
	 * Wird aufgerufen wenn sich Daten geändert haben.
	 * 
	 * @param o das veränderte Element
	 * @param extra weitere informationen über eine Veränderung (falls vorhanden)
	 */
	@Override
	public void update(final Observable o, final Object extra) {
		// keine Notification nötig
	}

	
	/**
	 * Aktualisiert die Daten.
	 * 
	 * @see ch.talterio.jastine.model.TaxElement#onLoad()
	 */
	@Override
	public void onLoad() {
		// Loading is passed on to every child, and nothing happens here besides that; the
		// unchecked cast assumes every value in the children map is a TaxElement.
		for (ModelNode e : (Collection<ModelNode>) getChildren().values()) {
			e.onLoad();
		}
	}
	
}
