<?xml version="1.0" encoding="UTF-8"?>
<!--
  The EGF results file (h9) of the tournament, from the XML of RankingTableExport: a header of
  the tournament's data, then one line per player with place, name, strength, country, club,
  points, the tie-breakers and the result of each round.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="ISO-8859-1"/>

  <xsl:variable name="info" select="/tournamentResults/tournamentInfo"/>
  <xsl:variable name="nl" select="'&#10;'"/>

  <xsl:template match="/">
    <xsl:text>; EV[</xsl:text><xsl:value-of select="$info/property[@name='name']/@value"/><xsl:text>]</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>; PC[</xsl:text><xsl:value-of select="$info/property[@name='location']/@value"/><xsl:text>]</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>; DT[</xsl:text><xsl:value-of select="$info/property[@name='dateStart']/@value"/><xsl:text>,</xsl:text>
    <xsl:value-of select="$info/property[@name='dateEnd']/@value"/><xsl:text>]</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>; HA[h9]</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>; KM[</xsl:text><xsl:value-of select="$info/property[@name='komi']/@value"/><xsl:text>]</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>; CM[</xsl:text><xsl:value-of select="$info/property[@name='mode']/@value"/><xsl:text>, round </xsl:text>
    <xsl:value-of select="$info/property[@name='round']/@value"/><xsl:text>]</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>;</xsl:text><xsl:value-of select="$nl"/>
    <xsl:text>; Pl Name                     Str Co Club Pts</xsl:text>
    <xsl:for-each select="$info/property[@name='scores']">
      <xsl:text> {$</xsl:text><xsl:value-of select="@displayValue"/><xsl:text>}</xsl:text>
    </xsl:for-each>
    <xsl:value-of select="$nl"/>
    <xsl:for-each select="/tournamentResults/results/player">
      <xsl:value-of select="substring(concat(property[@name='rank']/@value, '    '), 1, 4)"/>
      <xsl:value-of select="property[@name='name']/@value"/>
      <xsl:text> </xsl:text>
      <xsl:value-of select="translate(property[@name='strengthLit']/@value, 'DKP', 'dkp')"/>
      <xsl:text> </xsl:text>
      <xsl:value-of select="property[@name='country']/@value"/>
      <xsl:text> </xsl:text>
      <xsl:value-of select="property[@name='club']/@value"/>
      <xsl:text> </xsl:text>
      <xsl:value-of select="property[@name='points']/@value"/>
      <xsl:for-each select="score">
        <xsl:text> </xsl:text><xsl:value-of select="@value"/>
      </xsl:for-each>
      <xsl:for-each select="round">
        <xsl:text> </xsl:text>
        <xsl:choose>
          <xsl:when test="result/@egf != ''"><xsl:value-of select="result/@egf"/></xsl:when>
          <xsl:otherwise>0=</xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
      <xsl:value-of select="$nl"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
