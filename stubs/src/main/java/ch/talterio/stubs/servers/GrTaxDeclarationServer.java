// Server replacement for the GR tax upload service (SOAP with MTOM) that 001 (upload/TaxUploader,
// setting esoftax.url) and 002 (datacontainer/TaxUploader) send their data containers to. Listens on
// 127.0.0.1; start: java ... ch.talterio.stubs.servers.GrTaxDeclarationServer [port] [store directory].
package ch.talterio.stubs.servers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOM;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Receives tax declarations. A taxpayer signs in with the registration number, the date (birth date,
 * or business-year end for companies) and the passcode, which must match the line
 * {@code <RegisterNr>=<Geburtsdatum>,<Passcode>} of the store's accounts.properties. A data container
 * must match its SHA-1 digest and be a zip whose index.xml lists only files it holds, with a readable
 * SDS XML. Accepted data is stored as {@code <transaction number>_<year>_<RegisterNr>.zip} and answered
 * with the transaction number; otherwise the codes the clients handle: -1 server error, -3 sign-in
 * failed, -4 account locked (after 3 failed sign-ins), -5 digest mismatch, -6 bad container, -7 bad SDS.
 */
@WebService(endpointInterface = "ch.talterio.stubs.servers.GrTaxDeclarationWebService",
        serviceName = "TaxDeclaration", portName = "TaxDeclarationWebServicePort",
        targetNamespace = "http://ws.service.taxdeclaration.gr.talterio.ch/")
@MTOM
public class GrTaxDeclarationServer implements GrTaxDeclarationWebService {
    public static final int DEFAULT_PORT = 18081;
    public static final String PATH = "/esoftax/TaxDeclaration";

    static final int SERVER_ERROR = -1;
    static final int AUTH_FAILED = -3;
    static final int LOCKED = -4;
    static final int BAD_DIGEST = -5;
    static final int BAD_CONTAINER = -6;
    static final int BAD_SDS = -7;

    private final UploadStore store;

    public GrTaxDeclarationServer(File storeDir) {
        this.store = new UploadStore(storeDir);
    }

    /** Publishes the service at http://127.0.0.1:port/esoftax/TaxDeclaration (WSDL: ...?wsdl). */
    public static Endpoint start(int port, File storeDir) {
        return Endpoint.publish("http://127.0.0.1:" + port + PATH, new GrTaxDeclarationServer(storeDir));
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "gr-upload-store");
        start(port, dir);
        System.out.println("GR tax upload service: http://127.0.0.1:" + port + PATH + "?wsdl  (store " + dir.getAbsolutePath() + ")");
    }

    @Override
    public int taxDeclarationNoSignature(int typ, int steuerjahr, int gemeindeNr, long registerNr, String geburtsdatum,
            String passcode, byte[] sha1Hash, DataHandler dataContainer) {
        return receive(typ, steuerjahr, gemeindeNr, registerNr, geburtsdatum, passcode, sha1Hash, dataContainer);
    }

    @Override
    public int taxDeclarationContainer(int steuerjahr, int gemeindeNr, long registerNr, String geburtsdatum,
            String passcode, byte[] sha1Hash, DataHandler dataContainer) {
        return receive(0, steuerjahr, gemeindeNr, registerNr, geburtsdatum, passcode, sha1Hash, dataContainer);
    }

    @Override
    public int taxDeclarationTypedContainer(int typ, int steuerjahr, int gemeindeNr, long registerNr,
            String geburtsdatum, String passcode, byte[] sha1Hash, DataHandler dataContainer) {
        return receive(typ, steuerjahr, gemeindeNr, registerNr, geburtsdatum, passcode, sha1Hash, dataContainer);
    }

    @Override
    public int taxDeclaration(int steuerjahr, int gemeindeNr, long registerNr, String geburtsdatum, String passcode,
            byte[] barcodeData) {
        try {
            int auth = signIn(registerNr, geburtsdatum, passcode);
            if (auth != 0) {
                return auth;
            }
            if (barcodeData == null || barcodeData.length == 0) {
                return BAD_SDS;
            }
            int number = store.nextTransactionNumber();
            String name = number + "_" + steuerjahr + "_" + registerNr;
            store.save(name + ".barcode", barcodeData);
            store.describe(name + ".properties", info(0, steuerjahr, gemeindeNr, registerNr, UploadStore.sha1(barcodeData)));
            return number;
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_ERROR;
        }
    }

    private int receive(int typ, int year, int gemeindeNr, long registerNr, String date, String passcode,
            byte[] sha1Hash, DataHandler container) {
        try {
            int auth = signIn(registerNr, date, passcode);
            if (auth != 0) {
                return auth;
            }
            byte[] data = UploadStore.read(container);
            byte[] digest = UploadStore.sha1(data);
            if (sha1Hash == null || !MessageDigest.isEqual(digest, sha1Hash)) {
                return BAD_DIGEST;
            }
            int check = checkContainer(data);
            if (check != 0) {
                return check;
            }
            int number = store.nextTransactionNumber();
            String name = number + "_" + year + "_" + registerNr;
            store.save(name + ".zip", data);
            store.describe(name + ".properties", info(typ, year, gemeindeNr, registerNr, digest));
            return number;
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_ERROR;
        }
    }

    /** 0 when the date and passcode match the account, else the error code. */
    private int signIn(long registerNr, String date, String passcode) throws IOException {
        String key = String.valueOf(registerNr);
        if (store.isLocked(key)) {
            return LOCKED;
        }
        String account = store.account(key);
        String given = (date == null ? "" : date.trim()) + "," + (passcode == null ? "" : passcode.trim());
        if (account == null || !account.equals(given)) {
            return store.failed(key) ? LOCKED : AUTH_FAILED;
        }
        store.succeeded(key);
        return 0;
    }

    /** 0 for a zip whose index.xml lists only files it holds and whose SDS file is XML. */
    static int checkContainer(byte[] data) {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    entries.put(name.substring(name.lastIndexOf('/') + 1), UploadStore.readAll(new NonClosing(zip)));
                }
            }
        } catch (IOException e) {
            return BAD_CONTAINER;
        }
        byte[] index = entries.get("index.xml");
        if (index == null) {
            return BAD_CONTAINER;
        }
        Document doc = parse(index);
        if (doc == null) {
            return BAD_CONTAINER;
        }
        NodeList documents = doc.getDocumentElement().getElementsByTagName("Dokumente");
        if (documents.getLength() == 0) {
            return BAD_CONTAINER;
        }
        NodeList names = ((Element) documents.item(0)).getElementsByTagName("Dateiname");
        for (int i = 0; i < names.getLength(); i++) {
            if (!entries.containsKey(names.item(i).getTextContent().trim())) {
                return BAD_CONTAINER;
            }
        }
        NodeList sds = ((Element) documents.item(0)).getElementsByTagName("SDS");
        if (sds.getLength() == 0) {
            return BAD_SDS;
        }
        NodeList sdsName = ((Element) sds.item(0)).getElementsByTagName("Dateiname");
        if (sdsName.getLength() == 0 || parse(entries.get(sdsName.item(0).getTextContent().trim())) == null) {
            return BAD_SDS;
        }
        return 0;
    }

    static Document parse(byte[] xml) {
        if (xml == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            return null;
        }
    }

    private static Properties info(int typ, int year, int gemeindeNr, long registerNr, byte[] digest) {
        Properties p = new Properties();
        p.setProperty("Typ", String.valueOf(typ));
        p.setProperty("Steuerjahr", String.valueOf(year));
        p.setProperty("GemeindeNr", String.valueOf(gemeindeNr));
        p.setProperty("RegisterNr", String.valueOf(registerNr));
        p.setProperty("SHA1", UploadStore.hex(digest));
        p.setProperty("received", new java.util.Date().toString());
        return p;
    }

    /** Lets a zip entry be read to its end without closing the zip. */
    private static final class NonClosing extends java.io.FilterInputStream {
        NonClosing(java.io.InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
