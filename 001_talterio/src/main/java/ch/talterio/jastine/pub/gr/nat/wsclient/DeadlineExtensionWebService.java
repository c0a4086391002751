/*
 * Declares the single remote operation of the deadline service as an RPC-style SOAP interface:
 * deadlineExtension sends one binary part named Data, wrapped in a DataHandler with its MIME type,
 * and gets back an int part named return.
 */
package ch.talterio.jastine.pub.gr.nat.wsclient;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "DeadlineExtensionWebService", targetNamespace = "http://ws.service.deadlineextension.gr.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface DeadlineExtensionWebService {


    /**
     * 
     * @param data
     * @return
     *     returns int
     */
    @WebMethod
    @WebResult(partName = "return")
    public int deadlineExtension(
        @WebParam(name = "Data", partName = "Data")
        DataHandler data);

}
