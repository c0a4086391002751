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
			// A copy is walked, so a listener may add or remove listeners during the callback
			// without a ConcurrentModificationException.
			for (Iterator i = new ArrayList(formListeners).iterator(); i.hasNext();) {
				((FormListener) i.next()).documentChanged();
			}
		}

		@Override
		public void onClean() {
		}
	};

	/**
	 * The register number without its separators (MDT_CRegNrUnformatiert, read by the upload and the
	 * barcode head): the letters and digits of MDT_CRegNr as the personal data keep it.
	 */
	static class UnformattedRegisterNr extends TextField {
		UnformattedRegisterNr(TaxDocument model, ModelNode group, String name) {
			super(model, group, name);
		}

		@Override
		public String toStringRepresentation() {
			ModelNode formatted = getParent().findChild("MDT_CRegNr");
			String text = formatted == null ? null : formatted.getStringValue();
			// Reads MDT_CRegNr from the same group on each call, so the value follows edits. For
			// example "12.345-6" gives "123456". A missing or empty MDT_CRegNr falls back to this
			// field's own value.
			return text == null || text.length() == 0 ? super.toStringRepresentation() : text.replaceAll("[^A-Za-z0-9]", "");
		}
	}

	public TaxDocument() {
		super();
		// the tax period of SofTax GR 2021 NP (upload: steuerjahr)
		setYear(2021);
		// From here on every change of the document reaches the form listeners.
		addListener(changeRelay);
		// the guide (Wegleitung, help and F1) in the program's language
		boolean italian = "it".equals(ch.talterio.jfw.ResourceManager.getInstance().getLocale().getLanguage());
		((DefaultFormModel) getData()).setWegleitungUrl(TaxDocument.class.getResource(
				italian ? "/ch/talterio/taxmodel/daten/Wegleitung_i.pdf" : "/ch/talterio/taxmodel/daten/Wegleitung_d.pdf"));
	}

	@Override
	protected DataElement createField(ModelNode group, String name) {
		// Only this exact name gets the derived field; every other field is made as usual.
		return name.equals("MDT_CRegNrUnformatiert") ? new UnformattedRegisterNr(this, group, name) : super.createField(group, name);
	}

	public void addFormListener(FormListener listener) {
		// A listener added twice is still told only once per change.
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

	/** The id of the return: its tax year (the upload names the return's SDS file {@code <id>_<register number>.xml}). */
	@Override
	public String getId() {
		// With year 2021 the id is "2021", so the upload's file is named "2021_<register
		// number>.xml".
		return String.valueOf(getYear());
	}

	/** The order number of the return's delivery (barcode and upload head data): its transaction number, "" when none. */
	public String getOrderNumber() {
		ModelNode number = getElement("StaticElements").getElement("MDT_CTransaktionsnummer");
		// A missing number node or a null text both give "".
		return number == null || number.getText() == null ? "" : number.getText();
	}
}
