package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order: the contact fields first, then the list of extensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "rueckfrageName",
        "rueckfrageVorname",
        "rueckfrageZusatz",
        "rueckfragePlz",
        "rueckfrageOrt",
        "rueckfrageTelefon",
        "rueckfrageEmail",
        "fristverlaengerung"
})
@XmlRootElement(name = "fristverlaengerungen")
public class Fristverlaengerungen {

  // The contact fields for queries are all optional and can be null; the receipt writes them as
  // they are.
  protected String rueckfrageName;
  protected String rueckfrageVorname;
  protected String rueckfrageZusatz;
  protected String rueckfragePlz;
  protected String rueckfrageOrt;
  protected String rueckfrageTelefon;
  protected String rueckfrageEmail;
  // Declared required, but the getter still covers the case of a missing element by creating an
  // empty list.
  @XmlElement(required = true)
  protected List<Fristverlaengerung> fristverlaengerung;

  /**
   * Gets the value of the rueckfrageName property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfrageName() {
    return rueckfrageName;
  }

  /**
   * Sets the value of the rueckfrageName property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfrageName(String value) {
    this.rueckfrageName = value;
  }

  /**
   * Gets the value of the rueckfrageVorname property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfrageVorname() {
    return rueckfrageVorname;
  }

  /**
   * Sets the value of the rueckfrageVorname property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfrageVorname(String value) {
    this.rueckfrageVorname = value;
  }

  /**
   * Gets the value of the rueckfrageZusatz property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfrageZusatz() {
    return rueckfrageZusatz;
  }

  /**
   * Sets the value of the rueckfrageZusatz property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfrageZusatz(String value) {
    this.rueckfrageZusatz = value;
  }

  /**
   * Gets the value of the rueckfragePlz property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfragePlz() {
    return rueckfragePlz;
  }

  /**
   * Sets the value of the rueckfragePlz property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfragePlz(String value) {
    this.rueckfragePlz = value;
  }

  /**
   * Gets the value of the rueckfrageOrt property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfrageOrt() {
    return rueckfrageOrt;
  }

  /**
   * Sets the value of the rueckfrageOrt property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfrageOrt(String value) {
    this.rueckfrageOrt = value;
  }

  /**
   * Gets the value of the rueckfrageTelefon property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfrageTelefon() {
    return rueckfrageTelefon;
  }

  /**
   * Sets the value of the rueckfrageTelefon property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfrageTelefon(String value) {
    this.rueckfrageTelefon = value;
  }

  /**
   * Gets the value of the rueckfrageEmail property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRueckfrageEmail() {
    return rueckfrageEmail;
  }

  /**
   * Sets the value of the rueckfrageEmail property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRueckfrageEmail(String value) {
    this.rueckfrageEmail = value;
  }

  /**
   * Gets the value of the fristverlaengerung property.
   *
   * @return
   *      {@link List }
   *
   */
  public List<Fristverlaengerung> getFristverlaengerung() {
    // Created on first access, so callers never get null; the live list is returned, and adding to
    // it changes this object.
    if (fristverlaengerung == null) {
      fristverlaengerung = new ArrayList<>();
    }
    return this.fristverlaengerung;
  }

}
