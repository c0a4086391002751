package ch.talterio.jastine.pub.vs.nat.wsclient;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * The VS tax upload service (RPC-style SOAP). The tax data goes first (declaration id 0, step 0,
 * the number of attachments to follow); each attachment then goes with the declaration id the
 * service returned and its step (1..count). Part names and order are the wire contract.
 */
@WebService(name = "TaxDeclarationWebService", targetNamespace = "http://ws.service.taxdeclaration.vs.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface TaxDeclarationWebService {

    /** Submits the tax return (or an attachment of it). */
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

    /** Deposits the tax return (or an attachment of it) without submitting it. */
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
