<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html><body>
      <h1>Hello <xsl:value-of select="//name"/></h1>
      <a href="/portlet/page.do?name=next">next</a>
      <a href="/portlet/secret.do">secret</a>
      <img src="logo.png"/>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
