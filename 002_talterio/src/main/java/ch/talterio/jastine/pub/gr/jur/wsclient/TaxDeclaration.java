/*
 * JAX-WS client for the TaxDeclaration SOAP service. A static block parses the built-in WSDL
 * address once and keeps either the URL or the parse error. The constructors without a URL go
 * through __getWsdlLocation, which rethrows that stored error; the others use the caller's WSDL
 * location and, optionally, service name. Callers obtain a TaxDeclarationWebService proxy from
 * getTaxDeclarationWebServicePort, with or without WebServiceFeature settings.
 */
package ch.talterio.jastine.pub.gr.jur.wsclient;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TaxDeclaration", targetNamespace = "http://ws.service.taxdeclaration.gr.talterio.ch/", wsdlLocation = "https://tax-service.example:8443/esoftax/TaxDeclaration?wsdl")
public class TaxDeclaration
    extends Service
{

    private final static URL WSDL_LOCATION;
    private final static WebServiceException WSDL_LOCATION_ERROR;
    /**
     * Qualified service name used by the constructors that take none; it must match the service
     * entry in the WSDL.
     */
    private final static QName SERVICE_NAME = new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclaration");

    static {
        // The MalformedURLException is wrapped and stored rather than thrown, so class loading
        // succeeds and the failure only surfaces when a default-location constructor runs.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("https://tax-service.example:8443/esoftax/TaxDeclaration?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        WSDL_LOCATION = url;
        WSDL_LOCATION_ERROR = e;
    }

    public TaxDeclaration() {
        super(__getWsdlLocation(), SERVICE_NAME);
    }

    public TaxDeclaration(WebServiceFeature... features) {
        super(__getWsdlLocation(), SERVICE_NAME, features);
    }

    public TaxDeclaration(URL wsdlLocation) {
        super(wsdlLocation, SERVICE_NAME);
    }

    public TaxDeclaration(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE_NAME, features);
    }

    public TaxDeclaration(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public TaxDeclaration(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort() {
        // The port QName must match the port in the WSDL; getPort returns a proxy typed as
        // TaxDeclarationWebService.
        return super.getPort(new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclarationWebServicePort"), TaxDeclarationWebService.class);
    }

    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclarationWebServicePort"), TaxDeclarationWebService.class, features);
    }

    /**
     * Throws the stored WebServiceException when the built-in address failed to parse; otherwise
     * returns the parsed URL.
     */
    private static URL __getWsdlLocation() {
        if (TaxDeclaration.WSDL_LOCATION_ERROR != null) {
            throw TaxDeclaration.WSDL_LOCATION_ERROR;
        }
        return TaxDeclaration.WSDL_LOCATION;
    }

}
