package ch.talterio.jastine.pub.gr.nat.wsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.Fristverlaengerung;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.Fristverlaengerungen;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.ObjectFactory;
import ch.talterio.stubs.servers.DeadlineExtensionServer;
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
import javax.xml.bind.JAXBContext;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOMFeature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program's SOAP clients complete their exchange with the service replacements (jobs 1.11 and 1.12). */
public class ServiceExchangeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void uploadReturnsTransactionNumber() throws Exception {
        File store = tmp.newFolder("store");
        try (FileWriter w = new FileWriter(new File(store, "accounts.properties"))) {
            w.write("4567=19800105,PASS-1234\n");
        }
        File zip = tmp.newFile("container.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.setLevel(0);
            z.putNextEntry(new ZipEntry("index.xml"));
            z.write("<eSofTaxNP><Dokumente><SDS><Dateiname>1_AB124567.xml</Dateiname></SDS></Dokumente></eSofTaxNP>".getBytes("UTF-8"));
            z.putNextEntry(new ZipEntry("1_AB124567.xml"));
            // larger than the MTOM threshold, so the container travels as an attachment
            z.write(("<sds>" + new String(new char[20000]).replace('\0', 'x') + "</sds>").getBytes("UTF-8"));
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(zip.toPath()));
        int port = freePort();
        Endpoint endpoint = GrTaxDeclarationServer.start(port, store);
        try {
            TaxDeclaration service = new TaxDeclaration(new URL("http://127.0.0.1:" + port + "/esoftax/TaxDeclaration"),
                    new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclaration"));
            TaxDeclarationWebService port1 = service.getTaxDeclarationWebServicePort(new MTOMFeature(10240));
            int transaction = port1.taxDeclarationNoSignature(78, 2021, 3901, 4567L, "19800105", "PASS-1234", digest,
                    new DataHandler(new FileDataSource(zip)));
            assertEquals(1, transaction);
            assertTrue(new File(store, "1_2021_4567.zip").isFile());
        } finally {
            endpoint.stop();
        }
    }

    @Test
    public void deadlineRequestIsAccepted() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        Fristverlaengerungen request = factory.createFristverlaengerungen();
        request.setRueckfrageName("Muster");
        Fristverlaengerung entry = factory.createFristverlaengerung();
        DatatypeFactory dates = DatatypeFactory.newInstance();
        entry.setTaxEventPeriod(2021);
        entry.setTaxExtDeadline(dates.newXMLGregorianCalendar("2022-09-30"));
        entry.setTaxDeadlineSubmitted(dates.newXMLGregorianCalendar("2022-03-01T10:00:00"));
        entry.setTaxPersRegisterId("AB124567");
        entry.setTaxPersOfficialName("Muster");
        entry.setTaxPersFirstName("Hans");
        entry.setTaxPersDateOfBirth(dates.newXMLGregorianCalendar("1980-01-05"));
        request.getFristverlaengerung().add(entry);
        File file = tmp.newFile("deadline.grn");
        JAXBContext.newInstance(Fristverlaengerungen.class).createMarshaller().marshal(request, file);

        int port = freePort();
        Endpoint endpoint = DeadlineExtensionServer.start(port, tmp.newFolder("deadline"));
        try {
            DeadlineExtension service = new DeadlineExtension(new URL("http://127.0.0.1:" + port + "/esoftax/DeadlineExtension"),
                    new QName("http://ws.service.deadlineextension.gr.talterio.ch/", "DeadlineExtension"));
            int answer = service.getDeadlineExtensionWebServicePort(new MTOMFeature(10 * 1024))
                    .deadlineExtension(new DataHandler(new FileDataSource(file)));
            assertEquals(0, answer);
        } finally {
            endpoint.stop();
        }
    }
}
