// Part of the server replacements: the interface of the GR tax upload service (SOAP, RPC),
// as the clients of 001 and 002 (pub/gr/.../wsclient/TaxDeclarationWebService) call it.
package ch.talterio.stubs.servers;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The operations of the GR tax upload service; names and part names are the wire contract. */
@WebService(name = "TaxDeclarationWebService", targetNamespace = "http://ws.service.taxdeclaration.gr.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface GrTaxDeclarationWebService {

    @WebMethod
    @WebResult(partName = "return")
    int taxDeclarationNoSignature(
            @WebParam(name = "Typ", partName = "Typ") int typ,
            @WebParam(name = "Steuerjahr", partName = "Steuerjahr") int steuerjahr,
            @WebParam(name = "GemeindeNr", partName = "GemeindeNr") int gemeindeNr,
            @WebParam(name = "RegisterNr", partName = "RegisterNr") long registerNr,
            @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum") String geburtsdatum,
            @WebParam(name = "Passcode", partName = "Passcode") String passcode,
            @WebParam(name = "SHA1Hash", partName = "SHA1Hash") byte[] sha1Hash,
            @WebParam(name = "DataContainer", partName = "DataContainer") DataHandler dataContainer);

    @WebMethod
    @WebResult(partName = "return")
    int taxDeclaration(
            @WebParam(name = "Steuerjahr", partName = "Steuerjahr") int steuerjahr,
            @WebParam(name = "GemeindeNr", partName = "GemeindeNr") int gemeindeNr,
            @WebParam(name = "RegisterNr", partName = "RegisterNr") long registerNr,
            @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum") String geburtsdatum,
            @WebParam(name = "Passcode", partName = "Passcode") String passcode,
            @WebParam(name = "BarcodeData", partName = "BarcodeData") byte[] barcodeData);

    @WebMethod
    @WebResult(partName = "return")
    int taxDeclarationContainer(
            @WebParam(name = "Steuerjahr", partName = "Steuerjahr") int steuerjahr,
            @WebParam(name = "GemeindeNr", partName = "GemeindeNr") int gemeindeNr,
            @WebParam(name = "RegisterNr", partName = "RegisterNr") long registerNr,
            @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum") String geburtsdatum,
            @WebParam(name = "Passcode", partName = "Passcode") String passcode,
            @WebParam(name = "SHA1Hash", partName = "SHA1Hash") byte[] sha1Hash,
            @WebParam(name = "DataContainer", partName = "DataContainer") DataHandler dataContainer);

    @WebMethod
    @WebResult(partName = "return")
    int taxDeclarationTypedContainer(
            @WebParam(name = "Typ", partName = "Typ") int typ,
            @WebParam(name = "Steuerjahr", partName = "Steuerjahr") int steuerjahr,
            @WebParam(name = "GemeindeNr", partName = "GemeindeNr") int gemeindeNr,
            @WebParam(name = "RegisterNr", partName = "RegisterNr") long registerNr,
            @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum") String geburtsdatum,
            @WebParam(name = "Passcode", partName = "Passcode") String passcode,
            @WebParam(name = "SHA1Hash", partName = "SHA1Hash") byte[] sha1Hash,
            @WebParam(name = "DataContainer", partName = "DataContainer") DataHandler dataContainer);
}
