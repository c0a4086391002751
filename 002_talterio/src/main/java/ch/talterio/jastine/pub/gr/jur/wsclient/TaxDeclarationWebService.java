/*
 * Service endpoint interface for the TaxDeclaration SOAP service in RPC style, so each parameter
 * travels as a named message part. Three operations each return an int, and all identify the
 * submission by Steuerjahr, GemeindeNr, RegisterNr (a long, unlike the int numbers), Geburtsdatum
 * and Passcode. Two send a DataContainer as a DataHandler together with a SHA1Hash byte array, one
 * of them adding a leading Typ value; the third sends BarcodeData instead.
 */
package ch.talterio.jastine.pub.gr.jur.wsclient;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "TaxDeclarationWebService", targetNamespace = "http://ws.service.taxdeclaration.gr.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface TaxDeclarationWebService {


    /**
     * Same parts as taxDeclarationContainer plus a leading Typ; the partName values must match the
     * WSDL message parts, so renaming Java parameters is harmless but changing the annotations is
     * not.
     */
    @WebMethod
    @WebResult(partName = "return")
    public int taxDeclarationTypedContainer(
        @WebParam(name = "Typ", partName = "Typ")
        int typ,
        @WebParam(name = "Steuerjahr", partName = "Steuerjahr")
        int steuerjahr,
        @WebParam(name = "GemeindeNr", partName = "GemeindeNr")
        int gemeindeNr,
        @WebParam(name = "RegisterNr", partName = "RegisterNr")
        long registerNr,
        @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum")
        String geburtsdatum,
        @WebParam(name = "Passcode", partName = "Passcode")
        String passcode,
        @WebParam(name = "SHA1Hash", partName = "SHA1Hash")
        byte[] sha1Hash,
        @WebParam(name = "DataContainer", partName = "DataContainer")
        DataHandler dataContainer);

    /**
     * SHA1Hash is sent as raw bytes next to the DataContainer, not as text.
     */
    @WebMethod
    @WebResult(partName = "return")
    public int taxDeclarationContainer(
        @WebParam(name = "Steuerjahr", partName = "Steuerjahr")
        int steuerjahr,
        @WebParam(name = "GemeindeNr", partName = "GemeindeNr")
        int gemeindeNr,
        @WebParam(name = "RegisterNr", partName = "RegisterNr")
        long registerNr,
        @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum")
        String geburtsdatum,
        @WebParam(name = "Passcode", partName = "Passcode")
        String passcode,
        @WebParam(name = "SHA1Hash", partName = "SHA1Hash")
        byte[] sha1Hash,
        @WebParam(name = "DataContainer", partName = "DataContainer")
        DataHandler dataContainer);

    /**
     * No container or hash here: the declaration content is carried in BarcodeData as a byte
     * array.
     */
    @WebMethod
    @WebResult(partName = "return")
    public int taxDeclaration(
        @WebParam(name = "Steuerjahr", partName = "Steuerjahr")
        int steuerjahr,
        @WebParam(name = "GemeindeNr", partName = "GemeindeNr")
        int gemeindeNr,
        @WebParam(name = "RegisterNr", partName = "RegisterNr")
        long registerNr,
        @WebParam(name = "Geburtsdatum", partName = "Geburtsdatum")
        String geburtsdatum,
        @WebParam(name = "Passcode", partName = "Passcode")
        String passcode,
        @WebParam(name = "BarcodeData", partName = "BarcodeData")
        byte[] barcodeData);

}
