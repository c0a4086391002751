package ch.talterio.jastine.pub.gr.jur.datacontainer;

import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.stubs.servers.GrTaxDeclarationServer;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.Test;

/**
 * Issue 12 on 002's own upload code: TaxUploader builds the container with DataContainer (SDS
 * file, form PDFs, index) as the upload dialog runs it and sends it to the upload service
 * replacement, which answers a transaction number; the number is kept in the return.
 */
public class TaxUploaderTest {

	@Test
	public void uploadOfNewReturnGetsTransactionNumber() throws Exception {
		final File home = Files.createTempDirectory("softaxj").toFile();
		System.setProperty("user.home", home.getPath());
		Start.main(new String[] { "noupdatecheck" });
		long end = System.currentTimeMillis() + 60000;
		while (!Start.getInstance().getMainFrame().isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) {
						w.dispose(); // the start guidelines
					}
				}
				Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
				Workflow.getInstance().navigate(new Target(1, "HA", 1));
				((DataElement) TaxManager.getInstance().getStaticElements().getElement("MDT_CRegNrUnformatiert")).applyValue("12345");
				((DataElement) TaxManager.getInstance().getStaticElements().getElement("MDT_DGeschaeftsjahrEnde"))
						.applyValue(new GregorianCalendar(2021, 11, 31).getTime());
				Start.getInstance().getCurrentDocument().setFile(new File(home, "firma.softaxj21"));
			}
		});
		File store = new File(home, "store");
		store.mkdirs();
		try (FileWriter w = new FileWriter(new File(store, "accounts.properties"))) {
			w.write("12345=20211231,REF-77\n");
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Endpoint server = GrTaxDeclarationServer.start(port, store);
		try {
			ch.talterio.jfw.Configuration.getInstance().setProperty(TaxUploader.urlPropertyKey,
					"http://127.0.0.1:" + port + "/esoftax/TaxDeclaration");
			Start.getInstance().configureBarcodeOutput(); // the print step's barcode set-up
			TaxUploader uploader = new TaxUploader();
			uploader.setReferenceNumber("REF-77");
			final boolean[] finished = { false };
			uploader.setListener(new ProgressListener() {
				public void onStarted() {
				}

				public void onFinished() {
					finished[0] = true; // the container was accepted
				}

				public void onCancelled() {
				}

				public void onError(int phase, int progress, Exception error) {
				}
			});
			uploader.run();
			assertTrue(finished[0]);
			String number = TaxManager.getInstance().getStaticElements().getElement("MDT_CTransaktionsnummer").getStringValue();
			assertTrue(Integer.parseInt(number) > 0);
		} finally {
			server.stop();
		}
	}
}
