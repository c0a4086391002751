package ch.talterio.jastine.pub.vs.nat.wsclient;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * Client of the VS tax upload service; the service description is read from the address the
 * program is configured with (setting {@code taxdeclaration.url}).
 */
@WebServiceClient(name = "TaxDeclaration", targetNamespace = "http://ws.service.taxdeclaration.vs.talterio.ch/")
public class TaxDeclaration extends Service {

    private static final QName PORT = new QName("http://ws.service.taxdeclaration.vs.talterio.ch/",
            "TaxDeclarationWebServicePort");

    /** The service name must name a service in the description at the given location. */
    public TaxDeclaration(URL wsdlLocation, QName serviceName) {
        // JAX-WS reads the service description from wsdlLocation when the service is constructed.
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort(WebServiceFeature... features) {
        // The port name must match a port of this service in the description, else getPort fails
        // at run time.
        return super.getPort(PORT, TaxDeclarationWebService.class, features);
    }
}
