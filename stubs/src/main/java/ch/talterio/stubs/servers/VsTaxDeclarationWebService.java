// Part of the server replacements: the interface of the VS tax upload service (SOAP, RPC)
// that 003 pub/vs/nat/steps/Uploader calls (its wsclient must declare the same operations).
package ch.talterio.stubs.servers;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * The operations of the VS tax upload service. The tax data goes first (declaration id 0, step 0, the
 * number of attachments to follow); each attachment then goes with the returned declaration id and its
 * step (1..count).
 */
@WebService(name = "TaxDeclarationWebService", targetNamespace = "http://ws.service.taxdeclaration.vs.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface VsTaxDeclarationWebService {

    @WebMethod
    @WebResult(partName = "return")
    int taxDeclarationWithAttachments(
            @WebParam(name = "Referenz", partName = "Referenz") String referenz,
            @WebParam(name = "TransaktionsId", partName = "TransaktionsId") String transaktionsId,
            @WebParam(name = "ErklaerungsId", partName = "ErklaerungsId") int erklaerungsId,
            @WebParam(name = "Daten", partName = "Daten") DataHandler daten,
            @WebParam(name = "Schritt", partName = "Schritt") int schritt,
            @WebParam(name = "Anzahl", partName = "Anzahl") int anzahl,
            @WebParam(name = "Beschreibung", partName = "Beschreibung") String beschreibung,
            @WebParam(name = "Bezeichnung", partName = "Bezeichnung") String bezeichnung);

    @WebMethod
    @WebResult(partName = "return")
    int taxDepositWithAttachments(
            @WebParam(name = "Referenz", partName = "Referenz") String referenz,
            @WebParam(name = "TransaktionsId", partName = "TransaktionsId") String transaktionsId,
            @WebParam(name = "ErklaerungsId", partName = "ErklaerungsId") int erklaerungsId,
            @WebParam(name = "Daten", partName = "Daten") DataHandler daten,
            @WebParam(name = "Schritt", partName = "Schritt") int schritt,
            @WebParam(name = "Anzahl", partName = "Anzahl") int anzahl,
            @WebParam(name = "Beschreibung", partName = "Beschreibung") String beschreibung,
            @WebParam(name = "Bezeichnung", partName = "Bezeichnung") String bezeichnung);
}
