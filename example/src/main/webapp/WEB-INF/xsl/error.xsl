<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html>
      <body>
        <h1>Sorry</h1>
        <ul><xsl:for-each select="//errors/error"><li><xsl:value-of select="."/></li></xsl:for-each></ul>
        <a href="hello.do">Back</a>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
