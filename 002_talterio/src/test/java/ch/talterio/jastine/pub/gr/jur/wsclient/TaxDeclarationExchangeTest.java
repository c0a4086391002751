package ch.talterio.jastine.pub.gr.jur.wsclient;

import static org.junit.Assert.assertEquals;

import ch.talterio.stubs.servers.GrTaxDeclarationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOMFeature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program's upload client completes its exchange with the upload service replacement (job 2.11). */
public class TaxDeclarationExchangeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typedContainerUploadReturnsTransactionNumber() throws Exception {
        File store = tmp.newFolder("store");
        try (FileWriter w = new FileWriter(new File(store, "accounts.properties"))) {
            w.write("12345=20211231,REF-77\n");
        }
        File zip = tmp.newFile("result.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("index.xml"));
            z.write("<eSofTaxJP><Dokumente><SDS><Dateiname>2021_500_12345.xml</Dateiname></SDS></Dokumente></eSofTaxJP>".getBytes("UTF-8"));
            z.putNextEntry(new ZipEntry("2021_500_12345.xml"));
            z.write("<sds/>".getBytes("UTF-8"));
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(zip.toPath()));
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Endpoint endpoint = GrTaxDeclarationServer.start(port, store);
        try {
            TaxDeclarationWebService service = new TaxDeclaration(new URL("http://127.0.0.1:" + port + "/esoftax/TaxDeclaration"),
                    new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclaration"))
                    .getTaxDeclarationWebServicePort(new MTOMFeature(10240));
            assertEquals(1, service.taxDeclarationTypedContainer(74, 2021, 500, 12345L, "20211231", "REF-77", digest,
                    new DataHandler(new FileDataSource(zip))));
        } finally {
            endpoint.stop();
        }
    }
}
