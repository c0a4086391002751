package ch.talterio.jastine.pub.vs.nat.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import ch.talterio.jastine.core.context.AppContext;
import ch.talterio.jastine.core.context.ExistingItem;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jastine.pub.vs.nat.attachments.api.LoginFailedException;
import ch.talterio.jfw.Settings;
import ch.talterio.stubs.servers.CloudDocumentServer;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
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

/** 003's cloud client signs in to the cloud replacement, lists the user's folder and downloads a document (job 3.10). */
public class CloudExchangeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<ExistingItem> existing = new ArrayList<ExistingItem>();

	private final AppContext record = new AppContext() {
		public Collection getExistingItems() {
			return existing;
		}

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
				doc.save(new File(docs, name));
			}
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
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
			assertEquals(4, login.getLoginState());
			assertEquals(false, login.isLoginRequired());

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
}
