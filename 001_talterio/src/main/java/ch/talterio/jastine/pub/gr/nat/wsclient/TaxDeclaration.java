/*
 * Creates proxies for the tax declaration SOAP service. The static block turns the built-in WSDL
 * location into a URL once, and the constructors without a URL fetch it through __getWsdlLocation.
 * The other constructors take a caller's URL and, optionally, a service QName and features. A
 * proxy from getTaxDeclarationWebServicePort then carries the four calls of
 * TaxDeclarationWebService.
 */
package ch.talterio.jastine.pub.gr.nat.wsclient;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * Client for the TaxDeclaration service; namespace and name must match the WSDL. Its built-in
 * location is https, like the one of DeadlineExtension.
 */
@WebServiceClient(name = "TaxDeclaration", targetNamespace = "http://ws.service.taxdeclaration.gr.talterio.ch/", wsdlLocation = "https://wsdl-server.example:8443/esoftax/TaxDeclaration?wsdl")
public class TaxDeclaration
    extends Service
{

    /**
     * Null when parsing failed; after the static block exactly one of this and
     * TAXDECLARATION_EXCEPTION is non-null.
     */
    private final static URL TAXDECLARATION_WSDL_LOCATION;
    private final static WebServiceException TAXDECLARATION_EXCEPTION;
    private final static QName TAXDECLARATION_QNAME = new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclaration");

    static {
        // Assigned through locals because each final static must be set exactly once, on the
        // success path and on the catch path.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("https://wsdl-server.example:8443/esoftax/TaxDeclaration?wsdl");
        } catch (MalformedURLException ex) {
            // Stored rather than thrown so the class still loads; it surfaces later only through
            // __getWsdlLocation.
            e = new WebServiceException(ex);
        }
        TAXDECLARATION_WSDL_LOCATION = url;
        TAXDECLARATION_EXCEPTION = e;
    }

    public TaxDeclaration() {
        super(__getWsdlLocation(), TAXDECLARATION_QNAME);
    }

    public TaxDeclaration(WebServiceFeature... features) {
        super(__getWsdlLocation(), TAXDECLARATION_QNAME, features);
    }

    /**
     * Uses the caller's location, so it keeps working even if the built-in one could not be
     * parsed.
     */
    public TaxDeclaration(URL wsdlLocation) {
        super(wsdlLocation, TAXDECLARATION_QNAME);
    }

    public TaxDeclaration(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, TAXDECLARATION_QNAME, features);
    }

    public TaxDeclaration(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public TaxDeclaration(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * @return returns TaxDeclarationWebService
     */
    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort() {
        // getPort binds the interface to the WSDL port with this QName, so namespace and local
        // part must match that port element.
        return super.getPort(new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclarationWebServicePort"), TaxDeclarationWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns TaxDeclarationWebService
     */
    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclarationWebServicePort"), TaxDeclarationWebService.class, features);
    }

    /**
     * Throws the saved exception each time it is called, so the no-argument and features-only
     * constructors both fail while the built-in location is unusable.
     */
    private static URL __getWsdlLocation() {
        if (TAXDECLARATION_EXCEPTION!= null) {
            throw TAXDECLARATION_EXCEPTION;
        }
        return TAXDECLARATION_WSDL_LOCATION;
    }

}
