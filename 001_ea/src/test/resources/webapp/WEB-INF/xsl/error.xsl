<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html><body>
      <h1>Error</h1>
      <ul><xsl:for-each select="//errors/error"><li class="{@level}"><xsl:value-of select="."/></li></xsl:for-each></ul>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
