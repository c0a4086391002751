// Part of the server replacements: the interface of the GR deadline-extension service (SOAP,
// RPC), as 001 pub/gr/nat/wsclient/DeadlineExtensionWebService calls it.
package ch.talterio.stubs.servers;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The one operation of the deadline-extension service. */
@WebService(name = "DeadlineExtensionWebService", targetNamespace = "http://ws.service.deadlineextension.gr.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface DeadlineExtensionWebService {

    @WebMethod
    @WebResult(partName = "return")
    int deadlineExtension(@WebParam(name = "Data", partName = "Data") DataHandler data);
}
