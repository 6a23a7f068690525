<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- Turns the chat transcript written by XMLExport into an HTML table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/session">
    <html>
      <body>
        <xsl:apply-templates select="chattranskript"/>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="chattranskript">
    <table border="1">
      <tr><th>No</th><th>Date</th><th>Time</th><th>Author</th><th>Text</th><th>References</th></tr>
      <xsl:apply-templates select="message"/>
    </table>
  </xsl:template>
  <xsl:template match="message">
    <tr>
      <td><a name="{@ID}"><xsl:value-of select="position()"/></a></td>
      <td><xsl:value-of select="date/day"/>.<xsl:value-of select="date/month"/>.<xsl:value-of select="date/year"/></td>
      <td><xsl:value-of select="time"/></td>
      <td><xsl:value-of select="author"/></td>
      <td><xsl:value-of select="text"/></td>
      <td><xsl:for-each select="ref"><a href="#{@IDREF}">&#8594;</a><xsl:text> </xsl:text></xsl:for-each></td>
    </tr>
  </xsl:template>
</xsl:stylesheet>
