<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:template match="/orders">Orders of <xsl:value-of select="@customer"/>
<xsl:text>&#10;</xsl:text></xsl:template>
</xsl:stylesheet>
