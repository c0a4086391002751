<?xml version="1.0" encoding="UTF-8"?>
<!-- Form data to barcode XML: the return in the form the barcode definition describes
     (ch/talterio/F/N/AbxBarcodeDefinition.xml, which FileTax and PdfTax read it with). Each field of the model
     (daten/model.properties) is an element holding its value; a table is an element that repeats, one a row, with
     the row's number from 0 in its attribute ID. AbxClean.xsl then drops the empty elements. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="no"/>
  <xsl:template match="/">
    <Steuererklaerung><xsl:apply-templates select="StE/StEDaten/TaxElement[@ID='StaticElements']"/></Steuererklaerung>
  </xsl:template>
  <xsl:template match="TaxElement">
    <Steuerjahr><xsl:apply-templates select="DataElement[@ID='MDT_NSteuerJahr']"/></Steuerjahr>
    <Art><xsl:apply-templates select="DataElement[@ID='MDT_NArt']"/></Art>
    <Steuerpflichtiger>
      <SteuerpflNr><xsl:apply-templates select="DataElement[@ID='MDT_CSteuerpflNr']"/></SteuerpflNr>
      <SteuerpflNrBarcode><xsl:apply-templates select="DataElement[@ID='MDT_CSteuerpflNrBarcode']"/></SteuerpflNrBarcode>
      <DossierNr><xsl:apply-templates select="DataElement[@ID='MDT_CDossierNr']"/></DossierNr>
      <AhvNr><xsl:apply-templates select="DataElement[@ID='MDT_CAhvNrNeu']"/></AhvNr>
      <Name><xsl:apply-templates select="DataElement[@ID='MDT_CName']"/></Name>
      <Vorname><xsl:apply-templates select="DataElement[@ID='MDT_CVorname']"/></Vorname>
      <Geburtsdatum><xsl:apply-templates select="DataElement[@ID='MDT_DGeburtsdatum']"/></Geburtsdatum>
      <Zivilstand><xsl:apply-templates select="DataElement[@ID='MDT_NZivilstand']"/></Zivilstand>
      <ZivilstandAb><xsl:apply-templates select="DataElement[@ID='MDT_DZivilstandAb']"/></ZivilstandAb>
      <Konkubinat><xsl:apply-templates select="DataElement[@ID='MDT_BKonkubinat']"/></Konkubinat>
      <Strasse><xsl:apply-templates select="DataElement[@ID='MDT_CStrasse']"/></Strasse>
      <Zusatz><xsl:apply-templates select="DataElement[@ID='MDT_CZusatz']"/></Zusatz>
      <Adresse1><xsl:apply-templates select="DataElement[@ID='MDT_CAdresse1']"/></Adresse1>
      <Plz><xsl:apply-templates select="DataElement[@ID='MDT_CPlz']"/></Plz>
      <Ort><xsl:apply-templates select="DataElement[@ID='MDT_COrt']"/></Ort>
      <Land><xsl:apply-templates select="DataElement[@ID='MDT_CLand']"/></Land>
      <GemeindeNr><xsl:apply-templates select="DataElement[@ID='MDT_NGemeindeNr']"/></GemeindeNr>
      <WohnsitzKanton><xsl:apply-templates select="DataElement[@ID='MDT_NWohnsitzKanton']"/></WohnsitzKanton>
      <SteuerNummerWohnsitz><xsl:apply-templates select="DataElement[@ID='MDT_CSteuerNummerWohnsitz']"/></SteuerNummerWohnsitz>
      <Telefon><xsl:apply-templates select="DataElement[@ID='MDT_CTelefonNummer']"/></Telefon>
      <Mail><xsl:apply-templates select="DataElement[@ID='MDT_CMail']"/></Mail>
      <MitSaeule2><xsl:apply-templates select="DataElement[@ID='MDT_BMitSaeule2']"/></MitSaeule2>
      <HauptberufKategorie><xsl:apply-templates select="DataElement[@ID='HA1_CHauptberufKategorie']"/></HauptberufKategorie>
      <Hauptberuf><xsl:apply-templates select="DataElement[@ID='HA1_CHauptberuf']"/></Hauptberuf>
      <Nebenberuf1Kategorie><xsl:apply-templates select="DataElement[@ID='HA1_CNebenberuf1Kategorie']"/></Nebenberuf1Kategorie>
      <Nebenberuf1><xsl:apply-templates select="DataElement[@ID='HA1_CNebenberuf1']"/></Nebenberuf1>
    </Steuerpflichtiger>
    <Ehepartner>
      <Name><xsl:apply-templates select="DataElement[@ID='MDT_CNameEhep']"/></Name>
      <MaedchenName><xsl:apply-templates select="DataElement[@ID='MDT_CMaedchenName']"/></MaedchenName>
      <Vorname><xsl:apply-templates select="DataElement[@ID='MDT_CVornameEhep']"/></Vorname>
      <Geburtsdatum><xsl:apply-templates select="DataElement[@ID='MDT_DGeburtsdatumEhep']"/></Geburtsdatum>
      <AhvNr><xsl:apply-templates select="DataElement[@ID='MDT_CAhvNrEhepNeu']"/></AhvNr>
      <MitSaeule2><xsl:apply-templates select="DataElement[@ID='MDT_BMitSaeule2Ehep']"/></MitSaeule2>
      <MitarbeitImBetrieb><xsl:apply-templates select="DataElement[@ID='MDT_BMitarbeitImBetrieb']"/></MitarbeitImBetrieb>
      <HauptberufKategorie><xsl:apply-templates select="DataElement[@ID='HA1_CHauptberufEhepKategorie']"/></HauptberufKategorie>
      <Hauptberuf><xsl:apply-templates select="DataElement[@ID='HA1_CHauptberufEhep']"/></Hauptberuf>
      <Nebenberuf1Kategorie><xsl:apply-templates select="DataElement[@ID='HA1_CNebenberuf1EhepKategorie']"/></Nebenberuf1Kategorie>
      <Nebenberuf1><xsl:apply-templates select="DataElement[@ID='HA1_CNebenberuf1Ehep']"/></Nebenberuf1>
    </Ehepartner>
    <BelegeInternetJa><xsl:apply-templates select="DataElement[@ID='MDT_BBelegeInternetJa']"/></BelegeInternetJa>
    <BelegeWertschriftenInternetJa><xsl:apply-templates select="DataElement[@ID='MDT_BBelegeWertschriftenInternetJa']"/></BelegeWertschriftenInternetJa>
    <Uebernommen><xsl:apply-templates select="DataElement[@ID='MDT_BUebernommen']"/></Uebernommen>
    <PrivateNotiz><xsl:apply-templates select="DataElement[@ID='MDT_CPrivateNotiz']"/></PrivateNotiz>
    <Sachbearbeiter><xsl:apply-templates select="DataElement[@ID='MDT_CSachbearbeiter']"/></Sachbearbeiter>
    <SachbearbeiterLastYear><xsl:apply-templates select="DataElement[@ID='MDT_CSachbearbeiterLastYear']"/></SachbearbeiterLastYear>
    <UebermittlungsResultat><xsl:apply-templates select="DataElement[@ID='MDT_CUebermittlungsResultat']"/></UebermittlungsResultat>
    <SterkAbgeschlossen><xsl:apply-templates select="DataElement[@ID='MDT_DSterkAbgeschlossen']"/></SterkAbgeschlossen>
    <AutosaveRestored><xsl:apply-templates select="DataElement[@ID='MDT_D_AutosaveRestored']"/></AutosaveRestored>
    <AnzahlBeilagenSeitenTotal><xsl:apply-templates select="DataElement[@ID='MDT_NAnzahlBeilagenSeitenTotal']"/></AnzahlBeilagenSeitenTotal>
    <CountQRPages><xsl:apply-templates select="DataElement[@ID='MDT_NCountQRPages']"/></CountQRPages>
    <StatusBelegPfilcht><xsl:apply-templates select="../DataElement[@ID='HA1_BStatusBelegPfilcht']"/></StatusBelegPfilcht>
    <Kinder>
      <xsl:for-each select="Table[@ID='HA1_TblKinder']/Row">
        <Kind ID="{@Sort - 1}">
          <KindName><xsl:apply-templates select="DataElement[@ID='HA1_ColCKindName']"/></KindName>
          <KindVorname><xsl:apply-templates select="DataElement[@ID='HA1_ColCKindVorname']"/></KindVorname>
          <KindGeburtsdatum><xsl:apply-templates select="DataElement[@ID='HA1_ColDKindGeburtsdatum']"/></KindGeburtsdatum>
          <KindLehrmeister><xsl:apply-templates select="DataElement[@ID='HA1_ColCKindLehrmeister']"/></KindLehrmeister>
          <KindAbschluss><xsl:apply-templates select="DataElement[@ID='HA1_ColDKindAbschluss']"/></KindAbschluss>
          <ElternName><xsl:apply-templates select="DataElement[@ID='HA1_ColCElternName']"/></ElternName>
          <ElternVorname><xsl:apply-templates select="DataElement[@ID='HA1_ColCElternVorname']"/></ElternVorname>
          <ElternAdresse><xsl:apply-templates select="DataElement[@ID='HA1_ColCElternAdresse']"/></ElternAdresse>
          <AlternObhutJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBAlternObhutJa']"/></AlternObhutJa>
          <AlternObhutNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBAlternObhutNein']"/></AlternObhutNein>
          <ElternUnverhJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBElternUnverhJa']"/></ElternUnverhJa>
          <ElternUnverhNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBElternUnverhNein']"/></ElternUnverhNein>
          <GemeinsHaushJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBGemeinsHaushJa']"/></GemeinsHaushJa>
          <GemeinsHaushNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBGemeinsHaushNein']"/></GemeinsHaushNein>
          <GemeinsKindKonkJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBGemeinsKindKonkJa']"/></GemeinsKindKonkJa>
          <GemeinsKindKonkNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBGemeinsKindKonkNein']"/></GemeinsKindKonkNein>
          <GemeinsSorgerechtJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBGemeinsSorgerechtJa']"/></GemeinsSorgerechtJa>
          <GemeinsSorgerechtNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBGemeinsSorgerechtNein']"/></GemeinsSorgerechtNein>
          <HoeheresEinkJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBHoeheresEinkJa']"/></HoeheresEinkJa>
          <HoeheresEinkNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBHoeheresEinkNein']"/></HoeheresEinkNein>
          <OffizSorgerechtJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBOffizSorgerechtJa']"/></OffizSorgerechtJa>
          <OffizSorgerechtNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBOffizSorgerechtNein']"/></OffizSorgerechtNein>
          <UnterhBeitrBezJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBUnterhBeitrBezJa']"/></UnterhBeitrBezJa>
          <UnterhBeitrBezNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBUnterhBeitrBezNein']"/></UnterhBeitrBezNein>
          <UnterhBeitrErhJa><xsl:apply-templates select="DataElement[@ID='HA1_ColBUnterhBeitrErhJa']"/></UnterhBeitrErhJa>
          <UnterhBeitrErhNein><xsl:apply-templates select="DataElement[@ID='HA1_ColBUnterhBeitrErhNein']"/></UnterhBeitrErhNein>
        </Kind>
      </xsl:for-each>
    </Kinder>
    <UnterstuetztePersonen>
      <xsl:for-each select="Table[@ID='HA1_TblUntPers']/Row">
        <Person ID="{@Sort - 1}">
          <UntPersName><xsl:apply-templates select="DataElement[@ID='HA1_ColCUntPersName']"/></UntPersName>
          <UntPersVorname><xsl:apply-templates select="DataElement[@ID='HA1_ColCUntPersVorname']"/></UntPersVorname>
          <UntPersAdresse><xsl:apply-templates select="DataElement[@ID='HA1_ColCUntPersAdresse']"/></UntPersAdresse>
          <UntPersVerwandt><xsl:apply-templates select="DataElement[@ID='HA1_ColCUntPersVerwandt']"/></UntPersVerwandt>
          <UntPersGeburtsdatum><xsl:apply-templates select="DataElement[@ID='HA1_ColDUntPersGeburtsdatum']"/></UntPersGeburtsdatum>
          <UntPersWohnBeiAllein><xsl:apply-templates select="DataElement[@ID='HA1_ColBUntPersWohnBeiAllein']"/></UntPersWohnBeiAllein>
          <UntPersWohnBeiAllein_Nein><xsl:apply-templates select="DataElement[@ID='HA1_ColBUntPersWohnBeiAllein_Nein']"/></UntPersWohnBeiAllein_Nein>
          <UnterhBeitr><xsl:apply-templates select="DataElement[@ID='HA1_ColBUnterhBeitr']"/></UnterhBeitr>
        </Person>
      </xsl:for-each>
    </UnterstuetztePersonen>
    <Firmen>
      <xsl:for-each select="Table[@ID='HA1_TblFirma']/Row">
        <Firma ID="{@Sort - 1}">
          <FirmaName><xsl:apply-templates select="DataElement[@ID='HA1_ColCFirmaName']"/></FirmaName>
          <FirmaNr><xsl:apply-templates select="DataElement[@ID='HA1_ColCFirmaNr']"/></FirmaNr>
        </Firma>
      </xsl:for-each>
    </Firmen>
    <FirmenEhepartner>
      <xsl:for-each select="Table[@ID='HA1_TblFirmaEhp']/Row">
        <Firma ID="{@Sort - 1}">
          <FirmaNameEhp><xsl:apply-templates select="DataElement[@ID='HA1_ColCFirmaNameEhp']"/></FirmaNameEhp>
          <FirmaNrEhp><xsl:apply-templates select="DataElement[@ID='HA1_ColCFirmaNrEhp']"/></FirmaNrEhp>
        </Firma>
      </xsl:for-each>
    </FirmenEhepartner>
    <Renten>
      <xsl:for-each select="Table[@ID='HA2_TblRenten']/Row">
        <Rente ID="{@Sort - 1}">
          <RentenInstitution><xsl:apply-templates select="DataElement[@ID='HA2_ColCRentenInstitution']"/></RentenInstitution>
          <RentenArt><xsl:apply-templates select="DataElement[@ID='HA2_ColNRentenArt']"/></RentenArt>
          <RentenBeginn><xsl:apply-templates select="DataElement[@ID='HA2_ColNRentenBeginn']"/></RentenBeginn>
        </Rente>
      </xsl:for-each>
    </Renten>
    <SchuldenLandwirtschaft>
      <xsl:for-each select="Table[@ID='HA3_TblSchuldLandw']/Row">
        <Schuld ID="{@Sort - 1}">
          <LandwName><xsl:apply-templates select="DataElement[@ID='HA3_ColCLandwName']"/></LandwName>
          <LandwKonto><xsl:apply-templates select="DataElement[@ID='HA3_ColCLandwKonto']"/></LandwKonto>
          <LandwArt><xsl:apply-templates select="DataElement[@ID='HA3_ColNLandwArt']"/></LandwArt>
          <ESteuerAuszugId><xsl:apply-templates select="DataElement[@ID='HA3_ColCESteuerAuszugId']"/></ESteuerAuszugId>
        </Schuld>
      </xsl:for-each>
    </SchuldenLandwirtschaft>
    <PrivateSchulden>
      <xsl:for-each select="Table[@ID='HA3_TblSchuldPrivat']/Row">
        <Schuld ID="{@Sort - 1}">
          <PrivatName><xsl:apply-templates select="DataElement[@ID='HA3_ColCPrivatName']"/></PrivatName>
          <PrivatKonto><xsl:apply-templates select="DataElement[@ID='HA3_ColCPrivatKonto']"/></PrivatKonto>
          <PrivatArt><xsl:apply-templates select="DataElement[@ID='HA3_ColNPrivatArt']"/></PrivatArt>
          <ESteuerAuszugId><xsl:apply-templates select="DataElement[@ID='HA3_ColCESteuerAuszugId']"/></ESteuerAuszugId>
        </Schuld>
      </xsl:for-each>
    </PrivateSchulden>
    <Unterhaltsbeitraege>
      <xsl:for-each select="Table[@ID='HA3_TblUnterhBeitr']/Row">
        <Beitrag ID="{@Sort - 1}">
          <UnterhBeitrName><xsl:apply-templates select="DataElement[@ID='HA3_ColCUnterhBeitrName']"/></UnterhBeitrName>
          <Geburtsdatum><xsl:apply-templates select="DataElement[@ID='HA3_ColDGeburtsdatum']"/></Geburtsdatum>
          <Kind><xsl:apply-templates select="DataElement[@ID='HA3_ColBKind']"/></Kind>
        </Beitrag>
      </xsl:for-each>
    </Unterhaltsbeitraege>
    <Geschaeftsschulden>
      <xsl:for-each select="Table[@ID='HA4_TblGeschSchulden']/Row">
        <Schuld ID="{@Sort - 1}">
          <Name><xsl:apply-templates select="DataElement[@ID='HA4_ColCName']"/></Name>
          <Konto><xsl:apply-templates select="DataElement[@ID='HA4_ColCKonto']"/></Konto>
          <ESteuerAuszugId><xsl:apply-templates select="DataElement[@ID='HA4_ColCESteuerAuszugId']"/></ESteuerAuszugId>
        </Schuld>
      </xsl:for-each>
    </Geschaeftsschulden>
    <Lebensversicherungen>
      <xsl:for-each select="Table[@ID='HA4_TblLebVers']/Row">
        <Versicherung ID="{@Sort - 1}">
          <VersGes><xsl:apply-templates select="DataElement[@ID='HA4_ColCVersGes']"/></VersGes>
          <Art><xsl:apply-templates select="DataElement[@ID='HA4_ColNArt']"/></Art>
          <Abschluss><xsl:apply-templates select="DataElement[@ID='HA4_ColNAbschluss']"/></Abschluss>
          <Ablauf><xsl:apply-templates select="DataElement[@ID='HA4_ColNAblauf']"/></Ablauf>
          <VersSumme><xsl:apply-templates select="DataElement[@ID='HA4_ColNVersSumme']"/></VersSumme>
        </Versicherung>
      </xsl:for-each>
    </Lebensversicherungen>
    <BemerkungenEhefrau>
      <xsl:for-each select="Table[@ID='BA1_TblBemerkFrau']/Row">
        <Bemerkung ID="{@Sort - 1}">
          <BemerkFrau><xsl:apply-templates select="DataElement[@ID='BA1_ColCBemerkFrau']"/></BemerkFrau>
        </Bemerkung>
      </xsl:for-each>
    </BemerkungenEhefrau>
    <BemerkungenEhemann>
      <xsl:for-each select="Table[@ID='BA1_TblBemerkMann']/Row">
        <Bemerkung ID="{@Sort - 1}">
          <BemerkMann><xsl:apply-templates select="DataElement[@ID='BA1_ColCBemerkMann']"/></BemerkMann>
        </Bemerkung>
      </xsl:for-each>
    </BemerkungenEhemann>
    <ArbeitgeberEhefrau>
      <xsl:for-each select="Table[@ID='BA1_TblFrauArbeitgeber']/Row">
        <Arbeitgeber ID="{@Sort - 1}">
          <Arbeitgeber><xsl:apply-templates select="DataElement[@ID='BA1_ColCArbeitgeber']"/></Arbeitgeber>
          <Arbeitsort><xsl:apply-templates select="DataElement[@ID='BA1_ColCArbeitsort']"/></Arbeitsort>
        </Arbeitgeber>
      </xsl:for-each>
    </ArbeitgeberEhefrau>
    <ArbeitgeberEhemann>
      <xsl:for-each select="Table[@ID='BA1_TblManArbeitgeber']/Row">
        <Arbeitgeber ID="{@Sort - 1}">
          <Arbeitgeber><xsl:apply-templates select="DataElement[@ID='BA1_ColCArbeitgeber']"/></Arbeitgeber>
          <Arbeitsort><xsl:apply-templates select="DataElement[@ID='BA1_ColCArbeitsort']"/></Arbeitsort>
        </Arbeitgeber>
      </xsl:for-each>
    </ArbeitgeberEhemann>
    <ArbeitswegEhefrau>
      <xsl:for-each select="Table[@ID='BA1_TblFrauAuto']/Row">
        <Fahrt ID="{@Sort - 1}">
          <Km><xsl:apply-templates select="DataElement[@ID='BA1_ColNKm']"/></Km>
          <Tage><xsl:apply-templates select="DataElement[@ID='BA1_ColNTage']"/></Tage>
        </Fahrt>
      </xsl:for-each>
    </ArbeitswegEhefrau>
    <ArbeitswegEhemann>
      <xsl:for-each select="Table[@ID='BA1_TblManAuto']/Row">
        <Fahrt ID="{@Sort - 1}">
          <Km><xsl:apply-templates select="DataElement[@ID='BA1_ColNKm']"/></Km>
          <Tage><xsl:apply-templates select="DataElement[@ID='BA1_ColNTage']"/></Tage>
        </Fahrt>
      </xsl:for-each>
    </ArbeitswegEhemann>
    <SelbstaendigesEinkommen>
      <xsl:for-each select="Table[@ID='EN1_TblSelbstaendigEinkommen']/Row">
        <Einkommen ID="{@Sort - 1}">
          <SelbstEinkBezeichnung><xsl:apply-templates select="DataElement[@ID='EN1_ColCSelbstEinkBezeichnung']"/></SelbstEinkBezeichnung>
          <Betrag><xsl:apply-templates select="DataElement[@ID='EN1_ColNBetrag']"/></Betrag>
        </Einkommen>
      </xsl:for-each>
    </SelbstaendigesEinkommen>
    <UnselbstaendigesEinkommen>
      <xsl:for-each select="Table[@ID='EN1_TblUnselbstaendigEinkommen']/Row">
        <Einkommen ID="{@Sort - 1}">
          <UnselbstEinkBezeichnung><xsl:apply-templates select="DataElement[@ID='EN1_ColCUnselbstEinkBezeichnung']"/></UnselbstEinkBezeichnung>
          <Betrag><xsl:apply-templates select="DataElement[@ID='EN1_ColNBetrag']"/></Betrag>
        </Einkommen>
      </xsl:for-each>
    </UnselbstaendigesEinkommen>
    <Liegenschaften>
      <xsl:for-each select="Table[@ID='LA1_TblLiegenschaften']/Row">
        <Liegenschaft ID="{@Sort - 1}">
          <Kanton><xsl:apply-templates select="DataElement[@ID='LA1_ColNKanton']"/></Kanton>
          <GemeindeNr><xsl:apply-templates select="DataElement[@ID='LA1_ColNGemeinde']"/></GemeindeNr>
          <Gemeinde><xsl:apply-templates select="DataElement[@ID='LA1_ColCGemeinde']"/></Gemeinde>
          <Land><xsl:apply-templates select="DataElement[@ID='LA1_ColCLand']"/></Land>
          <Adresse1><xsl:apply-templates select="DataElement[@ID='LA1_ColCAdresse1']"/></Adresse1>
          <Adresse2><xsl:apply-templates select="DataElement[@ID='LA1_ColCAdresse2']"/></Adresse2>
          <LiegArt><xsl:apply-templates select="DataElement[@ID='LA1_ColNLiegArt']"/></LiegArt>
          <Baujahr><xsl:apply-templates select="DataElement[@ID='LA1_ColNBaujahr']"/></Baujahr>
          <AnzZimmer><xsl:apply-templates select="DataElement[@ID='LA1_ColNAnzZimmer']"/></AnzZimmer>
          <Flaeche><xsl:apply-templates select="DataElement[@ID='LA1_ColNFlaeche']"/></Flaeche>
          <Kauf><xsl:apply-templates select="DataElement[@ID='LA1_ColDKauf']"/></Kauf>
          <Verkauf><xsl:apply-templates select="DataElement[@ID='LA1_ColDVerkauf']"/></Verkauf>
          <BruttomietwertPrivat><xsl:apply-templates select="DataElement[@ID='LA1_ColNBruttomietwertPrivat']"/></BruttomietwertPrivat>
          <SteuerwertCH><xsl:apply-templates select="DataElement[@ID='LA1_ColNSteuerwertCH']"/></SteuerwertCH>
          <SteuerwertAusland><xsl:apply-templates select="DataElement[@ID='LA1_ColNSteuerwertAusland']"/></SteuerwertAusland>
        </Liegenschaft>
      </xsl:for-each>
    </Liegenschaften>
    <LiegenschaftenAusland>
      <xsl:for-each select="Table[@ID='LC1_TblLiegenschaftenAL']/Row">
        <Liegenschaft ID="{@Sort - 1}">
          <Gemeinde><xsl:apply-templates select="DataElement[@ID='LC1_ColNGemeinde']"/></Gemeinde>
          <Adresse1><xsl:apply-templates select="DataElement[@ID='LC1_ColCAdresse1']"/></Adresse1>
          <Adresse2><xsl:apply-templates select="DataElement[@ID='LC1_ColCAdresse2']"/></Adresse2>
          <LiegArt><xsl:apply-templates select="DataElement[@ID='LC1_ColNLiegArt']"/></LiegArt>
          <Baujahr><xsl:apply-templates select="DataElement[@ID='LC1_ColNBaujahr']"/></Baujahr>
          <AnzZimmer><xsl:apply-templates select="DataElement[@ID='LC1_ColNAnzZimmer']"/></AnzZimmer>
          <Flaeche><xsl:apply-templates select="DataElement[@ID='LC1_ColNFlaeche']"/></Flaeche>
          <Kauf><xsl:apply-templates select="DataElement[@ID='LC1_ColDKauf']"/></Kauf>
          <Verkauf><xsl:apply-templates select="DataElement[@ID='LC1_ColDVerkauf']"/></Verkauf>
          <BruttomietwertPrivat><xsl:apply-templates select="DataElement[@ID='LC1_ColNBruttomietwertPrivat']"/></BruttomietwertPrivat>
          <MietenGeschaeft><xsl:apply-templates select="DataElement[@ID='LC1_ColNMietenGeschaeft']"/></MietenGeschaeft>
          <MietenPachtzinsen><xsl:apply-templates select="DataElement[@ID='LC1_ColNMietenPachtzinsen']"/></MietenPachtzinsen>
        </Liegenschaft>
      </xsl:for-each>
    </LiegenschaftenAusland>
    <AhvRenten>
      <xsl:for-each select="Table[@ID='RE1_TblAHVRenten']/Row">
        <Rente ID="{@Sort - 1}">
          <RentenArt><xsl:apply-templates select="DataElement[@ID='RE1_ColNRentenArt']"/></RentenArt>
          <Betrag><xsl:apply-templates select="DataElement[@ID='RE1_ColNBetrag']"/></Betrag>
        </Rente>
      </xsl:for-each>
    </AhvRenten>
    <AndereLeistungen>
      <xsl:for-each select="Table[@ID='RE1_TblAndereLeistungen']/Row">
        <Leistung ID="{@Sort - 1}">
          <AndereLeistungen><xsl:apply-templates select="DataElement[@ID='RE1_ColCAndereLeistungen']"/></AndereLeistungen>
          <Betrag><xsl:apply-templates select="DataElement[@ID='RE1_ColNBetrag']"/></Betrag>
        </Leistung>
      </xsl:for-each>
    </AndereLeistungen>
    <Erwerbsausfall>
      <xsl:for-each select="Table[@ID='RE1_TblErwerbsAusfall']/Row">
        <Ausfall ID="{@Sort - 1}">
          <ErwerbsausfallArt><xsl:apply-templates select="DataElement[@ID='RE1_ColNErwerbsausfallArt']"/></ErwerbsausfallArt>
          <IVGrad><xsl:apply-templates select="DataElement[@ID='RE1_ColNIVGrad']"/></IVGrad>
          <Betrag><xsl:apply-templates select="DataElement[@ID='RE1_ColNBetrag']"/></Betrag>
        </Ausfall>
      </xsl:for-each>
    </Erwerbsausfall>
    <UnverteilteErbschaften>
      <xsl:for-each select="Table[@ID='UE1_TblUnverteilteErbschaften']/Row">
        <Erbschaft ID="{@Sort - 1}">
          <Name1><xsl:apply-templates select="DataElement[@ID='UE1_ColCName1']"/></Name1>
          <Name2><xsl:apply-templates select="DataElement[@ID='UE1_ColCName2']"/></Name2>
          <Adresse1><xsl:apply-templates select="DataElement[@ID='UE1_ColCAdresse1']"/></Adresse1>
          <Adresse2><xsl:apply-templates select="DataElement[@ID='UE1_ColCAdresse2']"/></Adresse2>
          <Plz><xsl:apply-templates select="DataElement[@ID='UE1_ColCPlz']"/></Plz>
          <Kanton><xsl:apply-templates select="DataElement[@ID='UE1_ColCKanton']"/></Kanton>
          <KantonNr><xsl:apply-templates select="DataElement[@ID='UE1_ColNKanton']"/></KantonNr>
          <GebDat><xsl:apply-templates select="DataElement[@ID='UE1_ColDGebDat']"/></GebDat>
          <AnteilCH><xsl:apply-templates select="DataElement[@ID='UE1_ColNAnteilCH']"/></AnteilCH>
          <AnteilAusland><xsl:apply-templates select="DataElement[@ID='UE1_ColNAnteilAusland']"/></AnteilAusland>
        </Erbschaft>
      </xsl:for-each>
    </UnverteilteErbschaften>
    <Kollektivanlagen>
      <xsl:for-each select="Table[@ID='WA1_TblKollektiv']/Row">
        <Anlage ID="{@Sort - 1}">
          <Kollektiv><xsl:apply-templates select="DataElement[@ID='WA1_ColCKollektiv']"/></Kollektiv>
          <Betrag><xsl:apply-templates select="DataElement[@ID='WA1_ColNBetrag']"/></Betrag>
        </Anlage>
      </xsl:for-each>
    </Kollektivanlagen>
    <Wertschriften>
      <xsl:for-each select="Table[@ID='WV0_TblWertschriften']/Row">
        <Wertschrift ID="{@Sort - 1}">
          <Bezeichnung><xsl:apply-templates select="DataElement[@ID='WV0_ColCBezeichnung']"/></Bezeichnung>
          <Valor><xsl:apply-templates select="DataElement[@ID='WV0_ColCValor']"/></Valor>
          <Steuerwert><xsl:apply-templates select="DataElement[@ID='WV0_ColNSteuerwert']"/></Steuerwert>
          <Ertrag><xsl:apply-templates select="DataElement[@ID='WV0_ColNErtrag']"/></Ertrag>
          <VermoegenCode><xsl:apply-templates select="DataElement[@ID='WV0_CVermoegenCode']"/></VermoegenCode>
          <Kategorie><xsl:apply-templates select="DataElement[@ID='WV0_NKategorie']"/></Kategorie>
          <AusDialog><xsl:apply-templates select="DataElement[@ID='WV0_BAusDialog']"/></AusDialog>
        </Wertschrift>
      </xsl:for-each>
    </Wertschriften>
    <WertschriftenDruck>
      <xsl:for-each select="Table[@ID='WV0_TblWertschriftenPrt']/Row">
        <Wertschrift ID="{@Sort - 1}">
          <Bezeichnung><xsl:apply-templates select="DataElement[@ID='WV0_ColCBezeichnung']"/></Bezeichnung>
          <Valor><xsl:apply-templates select="DataElement[@ID='WV0_ColCValor']"/></Valor>
          <Steuerwert><xsl:apply-templates select="DataElement[@ID='WV0_ColNSteuerwert']"/></Steuerwert>
          <Ertrag><xsl:apply-templates select="DataElement[@ID='WV0_ColNErtrag']"/></Ertrag>
          <VermoegenCode><xsl:apply-templates select="DataElement[@ID='WV0_CVermoegenCode']"/></VermoegenCode>
          <Kategorie><xsl:apply-templates select="DataElement[@ID='WV0_NKategorie']"/></Kategorie>
          <AusDialog><xsl:apply-templates select="DataElement[@ID='WV0_BAusDialog']"/></AusDialog>
        </Wertschrift>
      </xsl:for-each>
    </WertschriftenDruck>
    <WertschriftenKontrolle>
      <xsl:for-each select="Table[@ID='WC0_TblWertschriften']/Row">
        <Wertschrift ID="{@Sort - 1}">
          <Bezeichnung><xsl:apply-templates select="DataElement[@ID='WC0_ColCBezeichnung']"/></Bezeichnung>
          <Valor><xsl:apply-templates select="DataElement[@ID='WC0_ColCValor']"/></Valor>
          <Steuerwert><xsl:apply-templates select="DataElement[@ID='WC0_ColNSteuerwert']"/></Steuerwert>
          <Ertrag><xsl:apply-templates select="DataElement[@ID='WC0_ColNErtrag']"/></Ertrag>
          <VermoegenCode><xsl:apply-templates select="DataElement[@ID='WV0_CVermoegenCode']"/></VermoegenCode>
          <Kategorie><xsl:apply-templates select="DataElement[@ID='WV0_NKategorie']"/></Kategorie>
          <AusDialog><xsl:apply-templates select="DataElement[@ID='WV0_BAusDialog']"/></AusDialog>
        </Wertschrift>
      </xsl:for-each>
    </WertschriftenKontrolle>
    <WertschriftenKontrolleDruck>
      <xsl:for-each select="Table[@ID='WC0_TblWertschriftenPrt']/Row">
        <Wertschrift ID="{@Sort - 1}">
          <Bezeichnung><xsl:apply-templates select="DataElement[@ID='WC0_ColCBezeichnung']"/></Bezeichnung>
          <Valor><xsl:apply-templates select="DataElement[@ID='WC0_ColCValor']"/></Valor>
          <Steuerwert><xsl:apply-templates select="DataElement[@ID='WC0_ColNSteuerwert']"/></Steuerwert>
          <Ertrag><xsl:apply-templates select="DataElement[@ID='WC0_ColNErtrag']"/></Ertrag>
          <VermoegenCode><xsl:apply-templates select="DataElement[@ID='WV0_CVermoegenCode']"/></VermoegenCode>
          <Kategorie><xsl:apply-templates select="DataElement[@ID='WV0_NKategorie']"/></Kategorie>
          <AusDialog><xsl:apply-templates select="DataElement[@ID='WV0_BAusDialog']"/></AusDialog>
        </Wertschrift>
      </xsl:for-each>
    </WertschriftenKontrolleDruck>
    <Beilagen>
      <xsl:for-each select="Table[@ID='ZZZ_TblBeilageTypen']/Row">
        <Beilagentyp ID="{@Sort - 1}">
          <Key><xsl:apply-templates select="DataElement[@ID='ZZZ_ColNKey']"/></Key>
          <xsl:for-each select="Table[@ID='ZZZ_TblBeilageProTyp']/Row">
            <Beilage ID="{@Sort - 1}">
              <Kurzbezeichnung><xsl:apply-templates select="DataElement[@ID='ZZZ_ColCKurzbezeichnung']"/></Kurzbezeichnung>
              <Dateiname><xsl:apply-templates select="DataElement[@ID='ZZZ_ColCDateiname']"/></Dateiname>
              <EStAUniqueId><xsl:apply-templates select="DataElement[@ID='ZZZ_ColCEStAUniqueId']"/></EStAUniqueId>
              <Comment><xsl:apply-templates select="DataElement[@ID='ZZZ_ColCComment']"/></Comment>
              <Date><xsl:apply-templates select="DataElement[@ID='ZZZ_ColDDate']"/></Date>
              <AnzahlSeiten><xsl:apply-templates select="DataElement[@ID='ZZZ_ColNAnzahlSeiten']"/></AnzahlSeiten>
              <Key><xsl:apply-templates select="DataElement[@ID='ZZZ_ColNKey']"/></Key>
              <IsQrBeilage><xsl:apply-templates select="DataElement[@ID='ZZZ_ColBisQrBeilage']"/></IsQrBeilage>
            </Beilage>
          </xsl:for-each>
        </Beilagentyp>
      </xsl:for-each>
    </Beilagen>
  </xsl:template>
  <!-- a field's value: a number shown as 0 is saved without one (Zahl0Anzeigen="1") -->
  <xsl:template match="DataElement">
    <xsl:value-of select="@Value"/><xsl:if test="not(@Value) and @Zahl0Anzeigen = '1'">0</xsl:if>
  </xsl:template>
</xsl:stylesheet>
