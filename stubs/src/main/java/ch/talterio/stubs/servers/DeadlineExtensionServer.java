// Server replacement for the GR deadline-extension service (SOAP with MTOM) that 001
// pub/gr/nat/fiduciary/deadline/DeadlineExtensionDialog (setting esoftax.deadlineextension.url) sends its
// requests to. Listens on 127.0.0.1; start: java ... ch.talterio.stubs.servers.DeadlineExtensionServer
// [port] [store directory].
package ch.talterio.stubs.servers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOM;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Receives a request for deadline extensions: an XML document {@code <fristverlaengerungen>} with the
 * contact data and one {@code <fristverlaengerung>} per taxpayer, each naming the taxpayer
 * ({@code taxPersRegisterId}) and the new deadline ({@code taxExtDeadline}, a date). A valid request is
 * stored ({@code <number>_fristverlaengerungen.xml}) and answered with 0; a request that is no such
 * document with -2; a failure of the server with -1.
 */
@WebService(endpointInterface = "ch.talterio.stubs.servers.DeadlineExtensionWebService",
        serviceName = "DeadlineExtension", portName = "DeadlineExtensionWebServicePort",
        targetNamespace = "http://ws.service.deadlineextension.gr.talterio.ch/")
@MTOM
public class DeadlineExtensionServer implements DeadlineExtensionWebService {
    public static final int DEFAULT_PORT = 18083;
    public static final String PATH = "/esoftax/DeadlineExtension";

    static final int OK = 0;
    static final int SERVER_ERROR = -1;
    static final int BAD_REQUEST = -2;

    private final UploadStore store;

    public DeadlineExtensionServer(File storeDir) {
        this.store = new UploadStore(storeDir);
    }

    /** Publishes the service at http://127.0.0.1:port/esoftax/DeadlineExtension (WSDL: ...?wsdl). */
    public static Endpoint start(int port, File storeDir) {
        return Endpoint.publish("http://127.0.0.1:" + port + PATH, new DeadlineExtensionServer(storeDir));
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "deadline-store");
        start(port, dir);
        System.out.println("Deadline extension service: http://127.0.0.1:" + port + PATH + "?wsdl  (store " + dir.getAbsolutePath() + ")");
    }

    @Override
    public int deadlineExtension(DataHandler data) {
        try {
            byte[] xml = UploadStore.read(data);
            Document doc = GrTaxDeclarationServer.parse(xml);
            if (doc == null || !"fristverlaengerungen".equals(doc.getDocumentElement().getLocalName() == null
                    ? doc.getDocumentElement().getTagName() : doc.getDocumentElement().getLocalName())) {
                return BAD_REQUEST;
            }
            NodeList entries = doc.getDocumentElement().getElementsByTagName("fristverlaengerung");
            if (entries.getLength() == 0) {
                return BAD_REQUEST;
            }
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                if (text(entry, "taxPersRegisterId").isEmpty() || !isDate(text(entry, "taxExtDeadline"))) {
                    return BAD_REQUEST;
                }
            }
            int number = store.nextTransactionNumber();
            store.save(number + "_fristverlaengerungen.xml", xml);
            Properties info = new Properties();
            info.setProperty("Anzahl", String.valueOf(entries.getLength()));
            info.setProperty("received", new java.util.Date().toString());
            store.describe(number + "_fristverlaengerungen.properties", info);
            return OK;
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_ERROR;
        }
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    /** An xs:date (yyyy-MM-dd, optionally with a zone). */
    private static boolean isDate(String value) {
        if (value.length() < 10) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(value.substring(0, 10));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
