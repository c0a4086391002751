/*
 * Builds a deadline-extension request with one entry through the JAXB object factory, writes it to
 * a temporary file, and sends that file as an MTOM attachment to a DeadlineExtensionServer started
 * on a free local port. The test passes when the client's call answers 0, and the endpoint is
 * stopped in the finally block so that a failed assertion or exception does not leave the port
 * bound.
 */
package ch.talterio.jastine.pub.gr.nat.wsclient;

import static org.junit.Assert.assertEquals;

import ch.talterio.jastine.test.Screen;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.Fristverlaengerung;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.Fristverlaengerungen;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.ObjectFactory;
import ch.talterio.stubs.servers.DeadlineExtensionServer;

import java.io.File;
import java.net.URL;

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

/** The program's deadline-extension client completes its exchange with the service replacement. */
public class ServiceExchangeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deadlineRequestIsAccepted() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        Fristverlaengerungen request = factory.createFristverlaengerungen();
        request.setRueckfrageName("Muster");
        Fristverlaengerung entry = factory.createFristverlaengerung();
        // DatatypeFactory parses lexical XML values, so "2022-09-30" yields a date-only calendar
        // while the submitted value also carries a time of day.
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
        // The request goes to disk first because the client sends a DataHandler over a
        // FileDataSource, not the object itself.
        JAXBContext.newInstance(Fristverlaengerungen.class).createMarshaller().marshal(request, file);

        // A free port keeps the test independent of any configured service address.
        int port = Screen.freePort();
        Endpoint endpoint = DeadlineExtensionServer.start(port, tmp.newFolder("deadline"));
        try {
            // The URL path and the QName's namespace and local name must match what the server
            // publishes, or creating the service fails.
            DeadlineExtension service = new DeadlineExtension(new URL("http://127.0.0.1:" + port + "/esoftax/DeadlineExtension"),
                    new QName("http://ws.service.deadlineextension.gr.talterio.ch/", "DeadlineExtension"));
            // MTOMFeature with 10 * 1024 enables MTOM with a 10240-byte threshold: binary content
            // of at least that size travels as an attachment, while smaller content may be sent
            // inline.
            int answer = service.getDeadlineExtensionWebServicePort(new MTOMFeature(10 * 1024))
                    .deadlineExtension(new DataHandler(new FileDataSource(file)));
            assertEquals(0, answer);
        } finally {
            endpoint.stop();
        }
    }
}
