<?xml version="1.0" encoding="UTF-8"?>
<!-- Cleans the barcode XML: drops empty elements and whitespace-only text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="no"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="*[not(node()) and not(@*)]"/>
</xsl:stylesheet>
