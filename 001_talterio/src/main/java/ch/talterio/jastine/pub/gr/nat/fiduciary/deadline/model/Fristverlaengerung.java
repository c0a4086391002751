package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds fields directly, so the getters and setters take no part in reading or writing XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "fristverlaengerung")
public class Fristverlaengerung {

    // A primitive int, so a period missing from the XML reads as 0 rather than null.
    protected int taxEventPeriod;
    // Serialised as an xs:date value with no time part, and shown as a dd.MM.yyyy date cell on the
    // receipt.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar taxExtDeadline;
    // Serialised as an xs:dateTime value; it is not shown on the receipt.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar taxDeadlineSubmitted;
    // Carried in the XML but not shown on the receipt.
    protected String taxPasscode;
    @XmlElement(required = true)
    protected String taxPersRegisterId;
    @XmlElement(required = true)
    protected String taxPersOfficialName;
    @XmlElement(required = true)
    protected String taxPersFirstName;
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar taxPersDateOfBirth;
    // These optional fields can stay null; the receipt joins zip code and town with a space, so a
    // missing value shows up as "null".
    protected String taxPersZipCode;
    protected String taxPersTown;
    protected String taxPersEmail;
    protected String taxNote;

    // Excluded from XML binding, so this flag only lives in memory and always reads as false after
    // unmarshalling.
    @XmlTransient
    private boolean isAccomplished = false;

    /**
     * Gets the value of the taxEventPeriod property.
     *
     */
    public int getTaxEventPeriod() {
        return taxEventPeriod;
    }

    /**
     * Sets the value of the taxEventPeriod property.
     *
     */
    public void setTaxEventPeriod(int value) {
        this.taxEventPeriod = value;
    }

    /**
     * Gets the value of the taxExtDeadline property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getTaxExtDeadline() {
        return taxExtDeadline;
    }

    /**
     * Sets the value of the taxExtDeadline property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setTaxExtDeadline(XMLGregorianCalendar value) {
        this.taxExtDeadline = value;
    }

    /**
     * Gets the value of the taxDeadlineSubmitted property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getTaxDeadlineSubmitted() {
        return taxDeadlineSubmitted;
    }

    /**
     * Sets the value of the taxDeadlineSubmitted property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setTaxDeadlineSubmitted(XMLGregorianCalendar value) {
        this.taxDeadlineSubmitted = value;
    }

    /**
     * Gets the value of the taxPasscode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPasscode() {
        return taxPasscode;
    }

    /**
     * Sets the value of the taxPasscode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPasscode(String value) {
        this.taxPasscode = value;
    }

    /**
     * Gets the value of the taxPersRegisterId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPersRegisterId() {
        return taxPersRegisterId;
    }

    /**
     * Sets the value of the taxPersRegisterId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPersRegisterId(String value) {
        this.taxPersRegisterId = value;
    }

    /**
     * Gets the value of the taxPersOfficialName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPersOfficialName() {
        return taxPersOfficialName;
    }

    /**
     * Sets the value of the taxPersOfficialName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPersOfficialName(String value) {
        this.taxPersOfficialName = value;
    }

    /**
     * Gets the value of the taxPersFirstName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPersFirstName() {
        return taxPersFirstName;
    }

    /**
     * Sets the value of the taxPersFirstName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPersFirstName(String value) {
        this.taxPersFirstName = value;
    }

    /**
     * Gets the value of the taxPersDateOfBirth property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getTaxPersDateOfBirth() {
        return taxPersDateOfBirth;
    }

    /**
     * Sets the value of the taxPersDateOfBirth property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setTaxPersDateOfBirth(XMLGregorianCalendar value) {
        this.taxPersDateOfBirth = value;
    }

    /**
     * Gets the value of the taxPersZipCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPersZipCode() {
        return taxPersZipCode;
    }

    /**
     * Sets the value of the taxPersZipCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPersZipCode(String value) {
        this.taxPersZipCode = value;
    }

    /**
     * Gets the value of the taxPersTown property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPersTown() {
        return taxPersTown;
    }

    /**
     * Sets the value of the taxPersTown property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPersTown(String value) {
        this.taxPersTown = value;
    }

    /**
     * Gets the value of the taxPersEmail property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxPersEmail() {
        return taxPersEmail;
    }

    /**
     * Sets the value of the taxPersEmail property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxPersEmail(String value) {
        this.taxPersEmail = value;
    }

    /**
     * Gets the value of the taxNote property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTaxNote() {
        return taxNote;
    }

    /**
     * Sets the value of the taxNote property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTaxNote(String value) {
        this.taxNote = value;
    }

    public void setAccomplished(boolean isAccomplished) {
      this.isAccomplished = isAccomplished;
    }

    public boolean isAccomplished() {
      return this.isAccomplished;
    }
}
