package ch.talterio.jastine.model;

import ch.talterio.jfw.state.DirtyListener;
import ch.talterio.jfw.swing.FormListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tax model of gr.nat (natural persons): TaxManager creates it ({@code setTaxModelClass}) and
 * it is the document the program works on ({@code Controller.getDocument()}). Its forms, fields,
 * tables and sequences are the data {@code daten/model.properties} beside this class.
 */
public class TaxDocument extends DataTaxModel {

	/** The program's watchers of the document, told of each change. */
	private final List formListeners = new ArrayList();

	private final DirtyListener changeRelay = new DirtyListener() {
		@Override
		public void onDirty() {
			for (Iterator i = new ArrayList(formListeners).iterator(); i.hasNext();) {
				((FormListener) i.next()).documentChanged();
			}
		}

		@Override
		public void onClean() {
		}
	};

	public TaxDocument() {
		super();
		// the tax period of SofTax GR 2021 NP (upload: steuerjahr)
		setYear(2021);
		addListener(changeRelay);
		// the guide (Wegleitung, help and F1) in the program's language
		boolean italian = "it".equals(ch.talterio.jfw.ResourceManager.getInstance().getLocale().getLanguage());
		((DefaultFormModel) getData()).setWegleitungUrl(TaxDocument.class.getResource(
				italian ? "/ch/talterio/taxmodel/daten/Wegleitung_i.pdf" : "/ch/talterio/taxmodel/daten/Wegleitung_d.pdf"));
	}

	public void addFormListener(FormListener listener) {
		if (!formListeners.contains(listener)) {
			formListeners.add(listener);
		}
	}

	public void removeFormListener(FormListener listener) {
		formListeners.remove(listener);
	}

	/** Shows the values of all elements anew (after forms were removed). */
	public void refresh() {
		refreshAll();
	}

	/** The order number of the return's delivery (barcode and upload head data): its transaction number, "" when none. */
	public String getOrderNumber() {
		Element2 number = getElement("StaticElements").getElement("MDT_CTransaktionsnummer");
		return number == null || number.getText() == null ? "" : number.getText();
	}
}
