/*
 * Gives typed access to a tax return's personal data: each getter and setter maps to one field of
 * the return's StaticElements through the inherited MdtSettings lookups. Each call looks the field
 * up again in the container given to the constructor, so nothing is cached and calls need no
 * order. Text reads as null when the field is absent or empty, numbers as 0 and dates as null. A
 * setter on an absent field does nothing.
 */
package ch.talterio.jastine.pub.vs.nat.data;

import ch.talterio.jastine.element.ElementContainer;

import java.util.Date;

/**
 * The taxpayer's personal data of a tax return (vs.nat personal-data dialog): the MDT_* fields of
 * its StaticElements, by meaning. Codes (canton, civil status, municipality) and yes/no choices
 * (1 yes, 0 no) are numbers, dates are dates.
 */
public class PersonalData extends MdtSettings {

	/**
	 * The container may be null. Then every field reads as empty and every write is dropped,
	 * because the inherited lookup finds no field.
	 */
	public PersonalData(ElementContainer taxFile) {
		super(taxFile);
	}

	/**
	 * An empty string in the field reads back as null, the same as a missing field, so callers
	 * need only a null check.
	 */
	public String getName() {
		return getString("MDT_CName");
	}

	/**
	 * The value is handed to the field unchanged; read back, an empty string comes out as null.
	 */
	public void setName(String value) {
		setValue("MDT_CName", value);
	}

	public String getFirstName() {
		return getString("MDT_CVorname");
	}

	public void setFirstName(String value) {
		setValue("MDT_CVorname", value);
	}

	public String getStreet() {
		return getString("MDT_CStrasse");
	}

	public void setStreet(String value) {
		setValue("MDT_CStrasse", value);
	}

	public String getAddressSupplement() {
		return getString("MDT_CZusatz");
	}

	public void setAddressSupplement(String value) {
		setValue("MDT_CZusatz", value);
	}

	public String getZip() {
		return getString("MDT_CPlz");
	}

	public void setZip(String value) {
		setValue("MDT_CPlz", value);
	}

	public String getCity() {
		return getString("MDT_COrt");
	}

	public void setCity(String value) {
		setValue("MDT_COrt", value);
	}

	public String getCountry() {
		return getString("MDT_CLand");
	}

	public void setCountry(String value) {
		setValue("MDT_CLand", value);
	}

	public String getCantonTaxNumber() {
		return getString("MDT_CSteuerNummerWohnsitz");
	}

	public void setCantonTaxNumber(String value) {
		setValue("MDT_CSteuerNummerWohnsitz", value);
	}

	public String getAhvNumber() {
		return getString("MDT_CAhvNrNeu");
	}

	public void setAhvNumber(String value) {
		setValue("MDT_CAhvNrNeu", value);
	}

	public String getTaxNumber() {
		return getString("MDT_CSteuerpflNr");
	}

	public void setTaxNumber(String value) {
		setValue("MDT_CSteuerpflNr", value);
	}

	public String getDossierNumber() {
		return getString("MDT_CDossierNr");
	}

	public void setDossierNumber(String value) {
		setValue("MDT_CDossierNr", value);
	}

	public String getPhone() {
		return getString("MDT_CTelefonNummer");
	}

	public void setPhone(String value) {
		setValue("MDT_CTelefonNummer", value);
	}

	public String getEmail() {
		return getString("MDT_CMail");
	}

	public void setEmail(String value) {
		setValue("MDT_CMail", value);
	}

	public String getSpouseName() {
		return getString("MDT_CNameEhep");
	}

	public void setSpouseName(String value) {
		setValue("MDT_CNameEhep", value);
	}

	public String getSpouseMaidenName() {
		return getString("MDT_CMaedchenName");
	}

	public void setSpouseMaidenName(String value) {
		setValue("MDT_CMaedchenName", value);
	}

	public String getSpouseFirstName() {
		return getString("MDT_CVornameEhep");
	}

	public void setSpouseFirstName(String value) {
		setValue("MDT_CVornameEhep", value);
	}

	public String getSpouseAhvNumber() {
		return getString("MDT_CAhvNrEhepNeu");
	}

	public void setSpouseAhvNumber(String value) {
		setValue("MDT_CAhvNrEhepNeu", value);
	}

	public String getRepresentative() {
		return getString("MDT_CSachbearbeiter");
	}

	public void setRepresentative(String value) {
		setValue("MDT_CSachbearbeiter", value);
	}

	/**
	 * Read-only here: the class offers no setter for this field.
	 */
	public String getRepresentativeLastYear() {
		return getString("MDT_CSachbearbeiterLastYear");
	}

	/**
	 * The stored number is cast to int, so any fraction is cut toward zero. A missing field gives
	 * 0, which callers cannot tell apart from a stored 0.
	 */
	public int getResidenceCanton() {
		return getInt("MDT_NWohnsitzKanton");
	}

	/**
	 * Written as a Double, the number form that getInt reads back: setResidenceCanton(12) stores
	 * 12.0, and getResidenceCanton then returns 12.
	 */
	public void setResidenceCanton(int value) {
		setValue("MDT_NWohnsitzKanton", new Double(value));
	}

	public int getCivilStatus() {
		return getInt("MDT_NZivilstand");
	}

	public void setCivilStatus(int value) {
		setValue("MDT_NZivilstand", new Double(value));
	}

	/**
	 * A yes/no choice: 1 yes, 0 no. A missing field also reads as 0, the same as no.
	 */
	public int getConcubinage() {
		return getInt("MDT_BKonkubinat");
	}

	public void setConcubinage(int value) {
		setValue("MDT_BKonkubinat", new Double(value));
	}

	public int getPensionContributions() {
		return getInt("MDT_BMitSaeule2");
	}

	public void setPensionContributions(int value) {
		setValue("MDT_BMitSaeule2", new Double(value));
	}

	public int getSpousePensionContributions() {
		return getInt("MDT_BMitSaeule2Ehep");
	}

	public void setSpousePensionContributions(int value) {
		setValue("MDT_BMitSaeule2Ehep", new Double(value));
	}

	public int getSpouseWorksInBusiness() {
		return getInt("MDT_BMitarbeitImBetrieb");
	}

	public void setSpouseWorksInBusiness(int value) {
		setValue("MDT_BMitarbeitImBetrieb", new Double(value));
	}

	/**
	 * The municipality code takes the same Double round trip as the canton code.
	 */
	public int getTaxMunicipality() {
		return getInt("MDT_NGemeindeNr");
	}

	public void setTaxMunicipality(int value) {
		setValue("MDT_NGemeindeNr", new Double(value));
	}

	/**
	 * Converted from the field's date value to a java.util.Date; null when the field is missing or
	 * holds no date.
	 */
	public Date getBirthDate() {
		return getDate("MDT_DGeburtsdatum");
	}

	/**
	 * A null date is passed on to clear the field. Any other date is wrapped in the framework's
	 * date value before it is stored.
	 */
	public void setBirthDate(Date value) {
		setDate("MDT_DGeburtsdatum", value);
	}

	public Date getCivilStatusDate() {
		return getDate("MDT_DZivilstandAb");
	}

	public void setCivilStatusDate(Date value) {
		setDate("MDT_DZivilstandAb", value);
	}

	/**
	 * As with the taxpayer's own birth date, a missing field also reads as null, so null does not
	 * show that the date was cleared.
	 */
	public Date getSpouseBirthDate() {
		return getDate("MDT_DGeburtsdatumEhep");
	}

	public void setSpouseBirthDate(Date value) {
		setDate("MDT_DGeburtsdatumEhep", value);
	}
}
