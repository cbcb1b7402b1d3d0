<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="//title"/></title></head>
      <body>
        <h1><xsl:value-of select="//greeting"/></h1>
        <form action="/portlet/hello.do" method="post">
          Your name: <input type="text" name="name" value="{//name}"/>
          <input type="submit" value="Greet"/>
        </form>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
