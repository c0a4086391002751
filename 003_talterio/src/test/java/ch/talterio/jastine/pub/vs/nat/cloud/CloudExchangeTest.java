/*
 * Tests the cloud document client against a local CloudDocumentServer that start() fills with an
 * account and two PDFs. Two tests call CloudLoginHandler and CloudDownloadHandler directly: a good
 * password signs in and lists and downloads a document, and a wrong one is refused. The third test
 * starts the program and obtains a sign-in code over HTTP, the way the web view would. It then
 * drives ClientContext and its import dialog into the open record and checks that the code cannot
 * be used a second time. The stub record hands out the list existing as its existing items, so a
 * test can add names the listing must leave out.
 */
package ch.talterio.jastine.pub.vs.nat.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import ch.talterio.jastine.test.Screen;
import ch.talterio.jastine.core.context.AppContext;
import ch.talterio.jastine.core.context.ExistingItem;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jastine.pub.vs.nat.attachments.api.LoginFailedException;
import ch.talterio.jfw.Settings;
import ch.talterio.stubs.servers.CloudDocumentServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** 003's cloud client signs in to the cloud replacement, lists the user's folder and downloads a document. */
public class CloudExchangeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled by a test before listing: each entry's name stands for a document the return already
	 * holds.
	 */
	private final List<ExistingItem> existing = new ArrayList<ExistingItem>();

	/**
	 * Anonymous AppContext giving the download handler only the existing items and a fixed user.
	 */
	private final AppContext record = new AppContext() {
		public Collection getExistingItems() {
			return existing;
		}

		// The name and id match the server folder cloud/anna/4711 that start() fills.
		public User getUser() {
			return new User() {
				public String getName() {
					return "anna";
				}

				public long getId() {
					return 4711;
				}
			};
		}
	};

	/**
	 * Writes the account file and two one-page PDFs into a new server root. It then points the
	 * cloud URL setting at a free local port and starts the server on that port. Each test calls
	 * it once, since newFolder fails if "cloud" already exists.
	 */
	private HttpServer start() throws Exception {
		File root = tmp.newFolder("cloud");
		try (FileWriter w = new FileWriter(new File(root, "accounts.properties"))) {
			w.write("anna=geheim\n");
		}
		File docs = new File(root, "anna/4711");
		docs.mkdirs();
		for (String name : new String[] { "lohnausweis.pdf", "zinsausweis.pdf" }) {
			try (PDDocument doc = new PDDocument()) {
				doc.addPage(new PDPage());
				doc.getDocumentInformation().setTitle(name); // two documents, two contents (equal files are duplicates)
				doc.save(new File(docs, name));
			}
		}
		int port = Screen.freePort();
		Settings.getInstance().setProperty("jastine.pub.attachments.cloud.url", "http://127.0.0.1:" + port);
		return CloudDocumentServer.start(port, root);
	}

	@Test
	public void signInListAndDownload() throws Exception {
		HttpServer server = start();
		try {
			CloudLoginHandler login = new CloudLoginHandler(null);
			login.submitCredentials("anna", "geheim".toCharArray());
			login.performLogin();
			// 4 is the state after a successful sign-in. The wrong-password test expects 0 after a
			// failure.
			assertEquals(4, login.getLoginState());
			assertEquals(false, login.isLoginRequired());

			// The upper-case name checks that matching ignores case.
			existing.add(new ExistingItem() {
				public String getName() {
					return "ZINSAUSWEIS.PDF";
				}
			});
			CloudDownloadHandler handler = new CloudDownloadHandler(login, record);
			ImportDocument[] docs = handler.listDocuments();
			// the document the return holds already (names compared ignoring case) is not offered again
			assertEquals(1, docs.length);
			assertEquals("lohnausweis.pdf", docs[0].getName());
			assertNotNull(docs[0].getPreviewImage());

			// The download must leave a local file with exactly the bytes stored on the server.
			handler.downloadDocument(docs[0]);
			File local = docs[0].getDocumentFile().getFile();
			assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "cloud/anna/4711/lohnausweis.pdf").toPath()),
					Files.readAllBytes(local.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		HttpServer server = start();
		try {
			CloudLoginHandler login = new CloudLoginHandler(null);
			login.submitCredentials("anna", "falsch".toCharArray());
			try {
				login.performLogin();
				fail("login with a wrong password");
			} catch (LoginFailedException e) {
				assertEquals(0, login.getLoginState());
				assertEquals(true, login.isLoginRequired());
			}
		} finally {
			server.stop(0);
		}
	}

	/**
	 * From the program's start: the sign-in page issues a code (as the sign-in web view receives it),
	 * the cloud connection signs in with it, the import dialog lists the user's documents (once, however often it
	 * is opened), and its OK (type chosen) adds the document to the open return as an attachment. A code is good
	 * only once.
	 */
	@Test
	public void codeSignInImportsDocumentIntoTheOpenReturn() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		ch.talterio.jastine.pub.startpanel.Start.main(new String[] { "noupdatecheck" });
		HttpServer server = start();
		try {
			final ch.talterio.jastine.pub.startpanel.Start start = ch.talterio.jastine.pub.startpanel.Start.getInstance();
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The record is cleared before the new copy is set, so the import later goes
					// into a fresh return.
					start.setRecord(null);
					start.setRecord(start.createRecordCopy());
					start.getRecord().getModel().getChild("StaticElements").getElement("MDT_CName").setValue("anna");
					start.getRecord().getModel().getChild("StaticElements").getElement("MDT_CSteuerpflNr").setValue("47.11");
				}
			});
			String url = Settings.getInstance().getProperty("jastine.pub.attachments.cloud.url");
			java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url + "/oauth/authorize").openConnection();
			// Redirects are turned off so that the 302's Location header, which carries the code,
			// can be read.
			page.setInstanceFollowRedirects(false);
			page.setDoOutput(true);
			page.getOutputStream().write(("username=anna&password=geheim&state=s&redirect_uri=" + url + "/oauth/done").getBytes("UTF-8"));
			assertEquals(302, page.getResponseCode());
			// For example, a Location of ".../oauth/done?code=XYZ&state=s" gives "XYZ". Without
			// "code=", the whole header is kept.
			String code = page.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");

			final ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext context = new ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext();
			ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings login = context.getConnection().getLoginHandler();
			// The code goes in under the credential name "code" in place of a password.
			login.setCredential("code", code.toCharArray());
			((CloudLoginHandler) login).performLogin();
			assertEquals(4, login.getLoginState());
			context.offerDocuments();
			// the import action offers again each time it opens the dialog: each document is listed once
			context.offerDocuments();

			final java.awt.Container dialog = (java.awt.Container) context.getView();
			// Two tabs after two offers means that each document is listed only once.
			assertEquals(2, find(dialog, javax.swing.JTabbedPane.class).get(0).getTabCount());
			// one document is taken off the cloud before OK: the error shows, the other is added, the dialog stays
			File inCloud = new File(tmp.getRoot(), "cloud/anna/4711/zinsausweis.pdf");
			File aside = new File(tmp.getRoot(), "zinsausweis.pdf");
			// Moving the file aside makes its download fail when OK is pressed, while the other
			// document is still added.
			assertEquals(true, inCloud.renameTo(aside));
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Index 0 in every box chooses a type for each document, which OK needs.
					for (javax.swing.JComboBox combo : find(dialog, javax.swing.JComboBox.class)) {
						combo.setSelectedIndex(0);
					}
				}
			});
			Screen.click(dialog, "OK");
			javax.swing.JDialog error = Screen.waitFor("VSTax");
			assertNotNull("download error shown", error);
			assertEquals(1, start.getRecord().getAttachments().size());
			Screen.click(error, "OK");
			// back in the cloud, OK again adds it
			assertEquals(true, aside.renameTo(inCloud));
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Clicks directly on the event thread, so the count below is read only after
					// OK's work has finished.
					for (javax.swing.JButton ok : find(dialog, javax.swing.JButton.class)) {
						if ("OK".equals(ok.getText())) {
							ok.doClick();
						}
					}
				}
			});
			assertEquals(2, start.getRecord().getAttachments().size());

			CloudLoginHandler again = new CloudLoginHandler(null);
			// The same code used again by a new handler must fail and leave the state at 0.
			again.submitCredentials("code", code.toCharArray());
			try {
				again.performLogin();
				fail("a used code");
			} catch (LoginFailedException e) {
				assertEquals(0, again.getLoginState());
			}
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Same depth-first collector as in the splitter test: nested matches follow their parent, in
	 * getComponents order.
	 */
	static <T> List<T> find(java.awt.Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof java.awt.Container) {
				found.addAll(find((java.awt.Container) child, type));
			}
		}
		return found;
	}
}
