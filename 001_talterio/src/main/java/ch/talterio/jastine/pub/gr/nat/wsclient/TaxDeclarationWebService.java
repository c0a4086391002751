/*
 * Declares the four remote operations of the tax declaration service for JAX-WS in RPC style. Each
 * Java parameter travels as a message part named by its partName, inside an element named after
 * the operation, and each result comes back as an int part named return. All four send Steuerjahr,
 * GemeindeNr, RegisterNr, Geburtsdatum and Passcode. taxDeclaration adds a BarcodeData byte array,
 * while the other three add a SHA1Hash byte array and a DataHandler DataContainer.
 * taxDeclarationNoSignature and taxDeclarationTypedContainer also lead with a Typ int and have
 * identical parameter lists, so only the operation name tells the server which one is meant.
 */
package ch.talterio.jastine.pub.gr.nat.wsclient;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * The name and namespace must match the portType in the WSDL that TaxDeclaration loads, because
 * getPort binds this interface to that port through them. Renaming a partName, changing a Java
 * type or changing the order of parameters alters the message the proxy builds and can break the
 * match with the server's parts. registerNr is the only long and maps to a 64-bit schema type, and
 * the byte arrays map to base64Binary. DataHandler, from JavaBeans Activation, carries content
 * together with its MIME type.
 */
@WebService(name = "TaxDeclarationWebService", targetNamespace = "http://ws.service.taxdeclaration.gr.talterio.ch/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface TaxDeclarationWebService {


    /**
     * 
     * @param typ
     * @param steuerjahr
     * @param gemeindeNr
     * @param registerNr
     * @param geburtsdatum
     * @param passcode
     * @param sha1Hash
     * @param dataContainer
     * @return
     *     returns int
     */
    @WebMethod
    @WebResult(partName = "return")
    public int taxDeclarationNoSignature(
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
     * 
     * @param steuerjahr
     * @param gemeindeNr
     * @param registerNr
     * @param geburtsdatum
     * @param passcode
     * @param barcodeData
     * @return
     *     returns int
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

    /**
     * 
     * @param steuerjahr
     * @param gemeindeNr
     * @param registerNr
     * @param geburtsdatum
     * @param passcode
     * @param sha1Hash
     * @param dataContainer
     * @return
     *     returns int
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
     * 
     * @param typ
     * @param steuerjahr
     * @param gemeindeNr
     * @param registerNr
     * @param geburtsdatum
     * @param passcode
     * @param sha1Hash
     * @param dataContainer
     * @return
     *     returns int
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

}
