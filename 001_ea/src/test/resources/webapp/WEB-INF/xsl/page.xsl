<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html><body>
      <h1>Hello <xsl:value-of select="//name"/></h1>
      <a href="page.do?name=next">next</a>
      <form action="save.do" method="post">
        <textarea name="name"><xsl:value-of select="//name"/></textarea>
        <input type="image" src="go.png"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
