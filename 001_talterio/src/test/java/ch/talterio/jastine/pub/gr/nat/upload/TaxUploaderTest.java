package ch.talterio.jastine.pub.gr.nat.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.pub.gr.nat.resource.TransmissionData;
import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.stubs.servers.GrTaxDeclarationServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 1.11: the open return is uploaded the way the upload dialog runs it (Step1Panel: TaxUploader
 * with the passcode; DataContainer builds the data container) to the upload service replacement
 * (setting esoftax.url). Runs the program's start path under Xvfb.
 */
public class TaxUploaderTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File store;
	private static Endpoint endpoint;

	private int step;
	private int number;
	private Exception failure;

	@BeforeClass
	public static void startServerAndProgram() throws Exception {
		store = tmp.newFolder("store");
		try (FileWriter w = new FileWriter(new File(store, "accounts.properties"))) {
			w.write("4567=19800105,PASS-1234\n");
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		endpoint = GrTaxDeclarationServer.start(port, store);
		Start.start(new String[0], null, null);
		AppConfig.getInstance().setProperty(TaxUploader.URL_PROPERTY_KEY, "http://127.0.0.1:" + port + "/esoftax/TaxDeclaration");
	}

	@AfterClass
	public static void stopServer() {
		endpoint.stop();
	}

	@Test
	public void uploadGetsTransactionNumberIntoTheReturn() throws Exception {
		upload("PASS-1234");

		TransmissionData data = new TransmissionData(Start.getInstance().getCurrentForm().getDocument());
		String transaction = data.getTransactionNumber();
		File stored = new File(store, transaction + "_2021_4567.zip");
		assertTrue("container stored under the answered number " + transaction, stored.isFile());
		Properties received = new Properties();
		try (InputStream in = new FileInputStream(new File(store, transaction + "_2021_4567.properties"))) {
			received.load(in);
		}
		// the digest the return keeps is the one of the container the service received
		assertEquals(received.getProperty("SHA1"), data.getTransmissionHash());
		assertEquals("3901", received.getProperty("GemeindeNr"));
		assertTrue(data.getTransmission() != null);
	}

	@Test
	public void wrongPasscodeIsReportedAndNoNumberKept() throws Exception {
		upload("WRONG-0000");

		assertEquals(UploadProgressListener.STEP_UPLOAD, step);
		assertEquals(-3, number); // sign-in failed
		assertNull(failure);
		assertFalse(new TransmissionData(Start.getInstance().getCurrentForm().getDocument()).getTransactionNumber().length() > 0);
	}

	/** A new, saved return of the taxpayer, uploaded with the passcode as Step1Panel does. */
	private void upload(String passcode) throws Exception {
		final File file = new File(tmp.newFolder(), "muster.softaxn21");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TaxReturn form = Start.getInstance().createForm();
				form.setPath(file.getAbsolutePath());
				Start.getInstance().setCurrentForm(form);
				StaticElementAccessor data = new StaticElementAccessor(form.getDocument());
				data.put("MDT_CRegNrUnformatiert", "AB124567");
				data.put("MDT_NGemeindeNr", Double.valueOf(3901));
				data.put("MDT_DGeburtsdatum", new CalendarDate(1980, Calendar.JANUARY, 5));
				Start.getInstance().save(form);
			}
		});
		TaxUploader uploader = new TaxUploader();
		uploader.setTaxpayerId(passcode);
		uploader.setListener(new UploadProgressListener() {
			public void showUploadStep() {
			}

			public void showSterkStep() {
			}

			public void showProtocolStep() {
			}

			public void onTransmissionResult(int resultStep, int resultNumber, Exception ex) {
				step = resultStep;
				number = resultNumber;
				failure = ex;
			}
		});
		uploader.run();
	}
}
