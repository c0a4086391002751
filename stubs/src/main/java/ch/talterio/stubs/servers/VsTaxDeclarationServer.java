// Server replacement for the VS tax upload service (SOAP with MTOM) that 003
// pub/vs/nat/steps/Uploader (setting taxdeclaration.url) sends the tax data and the attachments to.
// Listens on 127.0.0.1; start: java ... ch.talterio.stubs.servers.VsTaxDeclarationServer [port] [store directory].
package ch.talterio.stubs.servers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOM;

/**
 * Receives VS tax declarations (or deposits, the test mode): first the tax data, answered with a new
 * declaration id; then each announced attachment in order, answered with that id. The taxpayer signs in
 * with the reference and the transaction id (access code), which must match the line
 * {@code <Referenz>=<TransaktionsId>} of the store's accounts.properties. Codes the client handles:
 * -1 blocked (after 3 failed sign-ins), -2 sign-in failed, -3 server error, -4 client error (unknown
 * declaration, step out of order, empty data), -5 declaration already transmitted. Files are stored as
 * {@code <id>_taxdata} and {@code <id>_<step>.pdf} (a deposit under {@code deposit_...}).
 */
@WebService(endpointInterface = "ch.talterio.stubs.servers.VsTaxDeclarationWebService",
        serviceName = "TaxDeclaration", portName = "TaxDeclarationWebServicePort",
        targetNamespace = "http://ws.service.taxdeclaration.vs.talterio.ch/")
@MTOM
public class VsTaxDeclarationServer implements VsTaxDeclarationWebService {
    public static final int DEFAULT_PORT = 18082;
    public static final String PATH = "/vstax/TaxDeclaration";

    static final int BLOCKED = -1;
    static final int AUTH_FAILED = -2;
    static final int SERVER_ERROR = -3;
    static final int CLIENT_ERROR = -4;
    static final int DUPLICATE = -5;

    /** A declaration whose attachments are still expected. */
    private static final class Declaration {
        final String reference;
        final boolean deposit;
        final int expected;
        int received;

        Declaration(String reference, boolean deposit, int expected) {
            this.reference = reference;
            this.deposit = deposit;
            this.expected = expected;
        }
    }

    private final UploadStore store;
    private final Map<Integer, Declaration> declarations = new HashMap<Integer, Declaration>();
    private final Set<String> transmitted = new HashSet<String>();

    public VsTaxDeclarationServer(File storeDir) {
        this.store = new UploadStore(storeDir);
    }

    /** Publishes the service at http://127.0.0.1:port/vstax/TaxDeclaration (WSDL: ...?wsdl). */
    public static Endpoint start(int port, File storeDir) {
        return Endpoint.publish("http://127.0.0.1:" + port + PATH, new VsTaxDeclarationServer(storeDir));
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "vs-upload-store");
        start(port, dir);
        System.out.println("VS tax upload service: http://127.0.0.1:" + port + PATH + "?wsdl  (store " + dir.getAbsolutePath() + ")");
    }

    @Override
    public int taxDeclarationWithAttachments(String referenz, String transaktionsId, int erklaerungsId, DataHandler daten,
            int schritt, int anzahl, String beschreibung, String bezeichnung) {
        return receive(false, referenz, transaktionsId, erklaerungsId, daten, schritt, anzahl, beschreibung, bezeichnung);
    }

    @Override
    public int taxDepositWithAttachments(String referenz, String transaktionsId, int erklaerungsId, DataHandler daten,
            int schritt, int anzahl, String beschreibung, String bezeichnung) {
        return receive(true, referenz, transaktionsId, erklaerungsId, daten, schritt, anzahl, beschreibung, bezeichnung);
    }

    private synchronized int receive(boolean deposit, String reference, String accessCode, int declarationId,
            DataHandler data, int step, int count, String description, String caption) {
        try {
            int auth = signIn(reference, accessCode);
            if (auth != 0) {
                return auth;
            }
            byte[] bytes = UploadStore.read(data);
            if (bytes.length == 0) {
                return CLIENT_ERROR;
            }
            String prefix = deposit ? "deposit_" : "";
            if (declarationId == 0 && step == 0) {
                if (!deposit && transmitted.contains(reference)) {
                    return DUPLICATE;
                }
                if (count < 0) {
                    return CLIENT_ERROR;
                }
                int id = store.nextTransactionNumber();
                store.save(prefix + id + "_taxdata", bytes);
                Properties info = new Properties();
                info.setProperty("Referenz", reference);
                info.setProperty("Anzahl", String.valueOf(count));
                info.setProperty("SHA1", UploadStore.hex(UploadStore.sha1(bytes)));
                store.describe(prefix + id + ".properties", info);
                Declaration d = new Declaration(reference, deposit, count);
                declarations.put(Integer.valueOf(id), d);
                complete(id, d);
                return id;
            }
            // the client sends the attachments of a deposit, too, with taxDeclarationWithAttachments
            Declaration d = declarations.get(Integer.valueOf(declarationId));
            if (d == null || !d.reference.equals(reference) || count != d.expected || step != d.received + 1) {
                return CLIENT_ERROR;
            }
            prefix = d.deposit ? "deposit_" : "";
            store.save(prefix + declarationId + "_" + step + ".pdf", bytes);
            Properties info = new Properties();
            info.setProperty("Beschreibung", description == null ? "" : description);
            info.setProperty("Bezeichnung", caption == null ? "" : caption);
            store.describe(prefix + declarationId + "_" + step + ".properties", info);
            d.received++;
            complete(declarationId, d);
            return declarationId;
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_ERROR;
        }
    }

    /** A declaration with all its attachments counts as transmitted (a deposit does not). */
    private void complete(int id, Declaration d) {
        if (d.received == d.expected) {
            declarations.remove(Integer.valueOf(id));
            if (!d.deposit) {
                transmitted.add(d.reference);
            }
        }
    }

    private int signIn(String reference, String accessCode) throws IOException {
        String key = reference == null ? "" : reference.trim();
        if (store.isLocked(key)) {
            return BLOCKED;
        }
        String account = store.account(key);
        if (account == null || accessCode == null || !account.equals(accessCode.trim())) {
            return store.failed(key) ? BLOCKED : AUTH_FAILED;
        }
        store.succeeded(key);
        return 0;
    }
}
