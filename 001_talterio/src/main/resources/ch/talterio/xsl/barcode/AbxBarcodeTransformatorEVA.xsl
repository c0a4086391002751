<?xml version="1.0" encoding="UTF-8"?>
<!-- Form data to the SDS file of the EVA connection: the return in the form the definition describes
     (ch/talterio/F/N/AbxBarcodeDefinition_EVA.xml, which the next file command reads it with). Each mapped field
     is an element holding its value (a date as dd.MM.yyyy, as the model saves it; a number shown as 0 as 0); each
     securities row is an element Wertschrift with the row's number from 0 in ID (its Sort position less one, so
     that show n finds the same row). A field without a value stays an empty element, which the reader skips. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="no"/>
  <xsl:template match="/">
    <Deklaration><xsl:apply-templates select="StE/StEDaten/TaxElement[@ID='StaticElements']"/></Deklaration>
  </xsl:template>
  <xsl:template match="TaxElement">
    <Steuerjahr><xsl:apply-templates select="DataElement[@ID='MDT_NJahr']"/></Steuerjahr>
    <Steuerpflichtiger>
      <RegisterNr><xsl:apply-templates select="DataElement[@ID='MDT_CRegNr']"/></RegisterNr>
      <AhvNr><xsl:apply-templates select="DataElement[@ID='MDT_CNewAHVNrMann']"/></AhvNr>
      <Name><xsl:apply-templates select="DataElement[@ID='MDT_CName']"/></Name>
      <Vorname><xsl:apply-templates select="DataElement[@ID='MDT_CVorname']"/></Vorname>
      <Geburtsdatum><xsl:apply-templates select="DataElement[@ID='MDT_DGeburtsdatum']"/></Geburtsdatum>
      <Strasse><xsl:apply-templates select="DataElement[@ID='MDT_CStrasse']"/></Strasse>
      <Plz><xsl:apply-templates select="DataElement[@ID='MDT_CPlz']"/></Plz>
      <Ort><xsl:apply-templates select="DataElement[@ID='MDT_COrt']"/></Ort>
    </Steuerpflichtiger>
    <xsl:for-each select="Table[@ID='WV0_TblWertschriften']/Row">
      <Wertschrift ID="{@Sort - 1}">
        <Bezeichnung><xsl:apply-templates select="DataElement[@ID='WV0_ColCBezeichnung']"/></Bezeichnung>
        <Valor><xsl:apply-templates select="DataElement[@ID='WV0_ColCValor']"/></Valor>
        <Steuerwert><xsl:apply-templates select="DataElement[@ID='WV0_ColNSteuerwert']"/></Steuerwert>
        <Ertrag><xsl:apply-templates select="DataElement[@ID='WV0_ColNErtrag']"/></Ertrag>
      </Wertschrift>
    </xsl:for-each>
  </xsl:template>
  <!-- a field's value: a number shown as 0 is saved without one (Zahl0Anzeigen="1") -->
  <xsl:template match="DataElement">
    <xsl:value-of select="@Value"/><xsl:if test="not(@Value) and @Zahl0Anzeigen = '1'">0</xsl:if>
  </xsl:template>
</xsl:stylesheet>
