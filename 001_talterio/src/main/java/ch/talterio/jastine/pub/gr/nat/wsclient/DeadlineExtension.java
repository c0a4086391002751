/*
 * Builds client proxies for a SOAP service whose built-in WSDL location and service QName are held
 * in static fields. The static block parses that location once. The constructors without a URL
 * read it through __getWsdlLocation; the others take a caller's WSDL URL and, optionally, a
 * service QName and features. Once a Service instance exists, getDeadlineExtensionWebServicePort
 * returns a DeadlineExtensionWebService proxy bound to the port named in the WSDL.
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

@WebServiceClient(name = "DeadlineExtension", targetNamespace = "http://ws.service.deadlineextension.gr.talterio.ch/", wsdlLocation = "https://wsdl-server.example:8443/esoftax/DeadlineExtension?wsdl")
public class DeadlineExtension
    extends Service
{

    /**
     * Null when parsing failed; after the static block exactly one of this and
     * DEADLINEEXTENSION_EXCEPTION is non-null.
     */
    private final static URL DEADLINEEXTENSION_WSDL_LOCATION;
    private final static WebServiceException DEADLINEEXTENSION_EXCEPTION;
    private final static QName DEADLINEEXTENSION_QNAME = new QName("http://ws.service.deadlineextension.gr.talterio.ch/", "DeadlineExtension");

    static {
        // Locals are used because each final static may be assigned only once, and both must be
        // set on the success path and on the catch path.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("https://wsdl-server.example:8443/esoftax/DeadlineExtension?wsdl");
        } catch (MalformedURLException ex) {
            // The parse error is kept rather than thrown, so the class still loads and
            // constructors given their own URL still work.
            e = new WebServiceException(ex);
        }
        DEADLINEEXTENSION_WSDL_LOCATION = url;
        DEADLINEEXTENSION_EXCEPTION = e;
    }

    public DeadlineExtension() {
        super(__getWsdlLocation(), DEADLINEEXTENSION_QNAME);
    }

    public DeadlineExtension(WebServiceFeature... features) {
        super(__getWsdlLocation(), DEADLINEEXTENSION_QNAME, features);
    }

    /**
     * Ignores the built-in location, so it works even when that location could not be parsed.
     */
    public DeadlineExtension(URL wsdlLocation) {
        super(wsdlLocation, DEADLINEEXTENSION_QNAME);
    }

    public DeadlineExtension(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, DEADLINEEXTENSION_QNAME, features);
    }

    public DeadlineExtension(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DeadlineExtension(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * @return returns DeadlineExtensionWebService
     */
    @WebEndpoint(name = "DeadlineExtensionWebServicePort")
    public DeadlineExtensionWebService getDeadlineExtensionWebServicePort() {
        // getPort finds the port by this QName in the WSDL, so namespace and local part must match
        // its port element.
        return super.getPort(new QName("http://ws.service.deadlineextension.gr.talterio.ch/", "DeadlineExtensionWebServicePort"), DeadlineExtensionWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DeadlineExtensionWebService
     */
    @WebEndpoint(name = "DeadlineExtensionWebServicePort")
    public DeadlineExtensionWebService getDeadlineExtensionWebServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.service.deadlineextension.gr.talterio.ch/", "DeadlineExtensionWebServicePort"), DeadlineExtensionWebService.class, features);
    }

    /**
     * Throws the same stored exception on every call, so both no-URL constructors fail alike while
     * the built-in location is unusable.
     */
    private static URL __getWsdlLocation() {
        if (DEADLINEEXTENSION_EXCEPTION!= null) {
            throw DEADLINEEXTENSION_EXCEPTION;
        }
        return DEADLINEEXTENSION_WSDL_LOCATION;
    }

}
