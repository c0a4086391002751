package ch.talterio.jastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.TextField;
import ch.talterio.jfw.JfwApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Issue 4: a tax model saved through TaxManager.saveTo lands encrypted in the file, and
 * TaxManager.loadFrom reads the same values back into a new model.
 */
public class TaxFileRoundTripTest {

	/** A tax model with one text and one date field. */
	public static class SmallModel extends AbstractTaxModelXml {
		TextField name;
		DateField born;

		@Override
		public void initialize() {
			setOwner(new DefaultFormModel());
			name = new TextField(this, this, "Name");
			born = new DateField(this, this, "Geburtsdatum");
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedModelReadsBackEncrypted() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], TaxFileRoundTripTest.class, "Test", null, tmp.newFolder().getPath(), null,
					null, null, false);
		}
		TaxManager manager = TaxManager.getInstance();
		SmallModel saved = new SmallModel();
		saved.name.applyValue("Muster Hans");
		saved.born.applyValue(new GregorianCalendar(1970, 4, 17).getTime());
		manager.setTaxModel(saved);

		File file = tmp.newFile("steuer.tax");
		try (OutputStream out = new FileOutputStream(file)) {
			manager.saveTo(out);
		}
		String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse("file holds plain text", raw.contains("Muster Hans") || raw.contains("StEDaten"));

		SmallModel loaded = new SmallModel();
		manager.setTaxModel(loaded);
		try (InputStream in = new FileInputStream(file)) {
			manager.loadFrom(in);
		}
		assertEquals("Muster Hans", loaded.name.getStringValue());
		assertNotNull(loaded.born.getCurrentValue());
		assertEquals(saved.born.getCurrentValue().getTime(), loaded.born.getCurrentValue().getTime());
	}
}
