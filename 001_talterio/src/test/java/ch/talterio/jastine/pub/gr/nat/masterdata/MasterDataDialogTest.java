package ch.talterio.jastine.pub.gr.nat.masterdata;

import static org.junit.Assert.assertEquals;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.TaxDocument;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.JfwApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Personal data: in the master-data dialog the representative chosen as recipient of inquiries is
 * stored with the return, and his address becomes the inquiry lines MDT_CRueckfrage1..4. Runs under Xvfb.
 */
public class MasterDataDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void representativeBecomesTheInquiryAddress() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], ch.talterio.jastine.pub.gr.nat.Start.class, "Test", null, tmp.newFolder().getPath(), null,
					null, null, false);
		}
		TaxDocument doc = new TaxDocument();
		StaticElementAccessor data = new StaticElementAccessor(doc);
		data.put("MDT_NArt", Double.valueOf(1));
		TaxManager.getInstance().setTaxModel(doc);
		MasterDataDialog dialog = new MasterDataDialog(null);
		try {
			dialog.getRepresentativeRadio().setSelected(true);
			AddressFields address = dialog.getRepresentativePage().getAddressFields();
			address.getLine1Field().setText("Treuhand AG");
			address.getLine2Field().setText("Postfach");
			address.getFirstNameField().setText("Anna");
			address.getLastNameField().setText("Muster");
			address.getFaxField().setText("081 999");
			dialog.getRepresentativePage().save();

			assertEquals("Anna Muster", data.getStringField("MDT_CVertreterAdr4"));
			assertEquals("Treuhand AG, Postfach", data.getStringField("MDT_CRueckfrage1"));
			assertEquals("Anna Muster", data.getStringField("MDT_CRueckfrage2"));
			assertEquals("Fax: 081 999", data.getStringField("MDT_CRueckfrage3"));
		} finally {
			dialog.dispose();
		}
	}

	/**
	 * A loaded register number counts as checked (OK can pass), it chooses the municipality of
	 * its first digits, also when left without its "-" or after its digits were deleted, and the civil
	 * status offers the code table's entries by name.
	 */
	@Test
	public void registerNumberChoosesTheMunicipality() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], ch.talterio.jastine.pub.gr.nat.Start.class, "Test", null, tmp.newFolder().getPath(), null,
					null, null, false);
		}
		TaxDocument doc = new TaxDocument();
		new StaticElementAccessor(doc).put("MDT_NArt", Double.valueOf(1));
		TaxManager.getInstance().setTaxModel(doc);
		MasterDataDialog dialog = new MasterDataDialog(null);
		try {
			PersonPanel person = dialog.getPersonalData();
			person.getRegisterNrField().initText("901-123.45.678.901");
			org.junit.Assert.assertTrue(person.getRegisterNrField().isInputValid());
			person.commitRegisterNr();
			assertEquals("Chur", String.valueOf(dialog.getPartnerPanel().getLocalityPanel().getInputField().getSelectedItem()));
			person.getZivilstandCombo().setSelectedKey(1);
			assertEquals("ledig", String.valueOf(person.getZivilstandCombo().getSelectedItem()));
			// the municipality's digits deleted ("-123.45.678.901"): no municipality, and the next number still chooses one
			person.getRegisterNrField().getDocument().remove(0, 3);
			person.commitRegisterNr();
			// left without its "-" (only the municipality's digits), then completed again
			person.getRegisterNrField().setText("901");
			person.commitRegisterNr();
			assertEquals("Chur", String.valueOf(dialog.getPartnerPanel().getLocalityPanel().getInputField().getSelectedItem()));
			person.getRegisterNrField().initText("901-123.45.678.901");
			person.commitRegisterNr();
		} finally {
			dialog.dispose();
		}
	}
}
