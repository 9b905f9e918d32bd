<?xml version="1.0" encoding="UTF-8"?>
<!--
  HTML pages of the results, from the XML of RankingTableExport. The output is one string that
  FileExportHtml splits at ":token:": the head written at the start of every page, the results
  page, then for each player the number of its page and the page itself. Texts written as {$key}
  are translated afterwards.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" doctype-system="about:legacy-compat"/>

  <xsl:variable name="info" select="/tournamentResults/tournamentInfo"/>

  <xsl:template match="/">
    <meta charset="UTF-8"/>
    <title><xsl:value-of select="$info/property[@name='name']/@value"/></title>
    <link rel="stylesheet" href="style.css"/>
    <script src="functions.js"></script>
    <xsl:text>:token:</xsl:text>
    <xsl:call-template name="heading"/>
    <table class="results">
      <tr>
        <th>{$text.place}</th><th>{$text.name}</th><th>{$text.country}</th><th>{$text.club}</th>
        <th>{$text.strength}</th>
        <xsl:for-each select="/tournamentResults/results/player[1]/round">
          <th><xsl:value-of select="@displayValue"/></th>
        </xsl:for-each>
        <th>{$text.points}</th>
        <xsl:for-each select="$info/property[@name='scores']">
          <th>{$<xsl:value-of select="@displayValue"/>}</th>
        </xsl:for-each>
      </tr>
      <xsl:for-each select="/tournamentResults/results/player">
        <tr onmouseover="highlight(this, true)" onmouseout="highlight(this, false)">
          <td><xsl:value-of select="property[@name='rank']/@displayValue"/></td>
          <td><a href="player{number(property[@name='order']/@value)}.html"><xsl:value-of select="normalize-space(property[@name='name']/@value)"/></a></td>
          <td><xsl:value-of select="normalize-space(property[@name='country']/@value)"/></td>
          <td><xsl:value-of select="normalize-space(property[@name='club']/@value)"/></td>
          <td><xsl:value-of select="property[@name='strength']/@value"/></td>
          <xsl:for-each select="round">
            <td><xsl:value-of select="result/@short"/></td>
          </xsl:for-each>
          <td><xsl:value-of select="property[@name='points']/@value"/></td>
          <xsl:for-each select="score">
            <td><xsl:value-of select="@value"/></td>
          </xsl:for-each>
        </tr>
      </xsl:for-each>
    </table>
    <xsl:for-each select="/tournamentResults/results/player">
      <xsl:text>:token:</xsl:text>
      <xsl:value-of select="number(property[@name='order']/@value)"/>
      <xsl:text>:token:</xsl:text>
      <xsl:call-template name="heading"/>
      <h2><xsl:value-of select="normalize-space(property[@name='name']/@value)"/>
        (<xsl:value-of select="property[@name='strength']/@value"/>)</h2>
      <table class="games">
        <tr>
          <th>{$text.round}</th><th>{$text.black}</th><th>{$text.white}</th><th>{$text.handicap}</th>
          <th>{$text.komi}</th><th>{$text.result}</th>
        </tr>
        <xsl:for-each select="round">
          <tr onmouseover="highlight(this, true)" onmouseout="highlight(this, false)">
            <td><xsl:value-of select="@displayValue"/></td>
            <td><xsl:value-of select="black/@name"/></td>
            <td><xsl:value-of select="white/@name"/></td>
            <td><xsl:value-of select="settings/@handicap"/></td>
            <td><xsl:value-of select="settings/@komi"/></td>
            <td><xsl:value-of select="result/@game"/></td>
          </tr>
        </xsl:for-each>
      </table>
      <p><a href="results.html">{$text.results}</a></p>
    </xsl:for-each>
  </xsl:template>

  <xsl:template name="heading">
    <h1><xsl:value-of select="$info/property[@name='name']/@value"/></h1>
    <p>
      <xsl:value-of select="$info/property[@name='location']/@value"/>,
      <xsl:value-of select="$info/property[@name='dateStart']/@displayValue"/> -
      <xsl:value-of select="$info/property[@name='dateEnd']/@displayValue"/>,
      {$text.round} <xsl:value-of select="$info/property[@name='round']/@value"/>
    </p>
  </xsl:template>
</xsl:stylesheet>
