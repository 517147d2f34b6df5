/*
 * Represents one CSS text style: font name, size, weight and face strings, a generic font family,
 * a java.awt color and a horizontal alignment code. Derived checks read the strings: bold means
 * the weight is exactly "bold", and italic or underline means the face contains that word. equals
 * compares name, size, weight, face and color, and CSSStyleSheet.findStyle relies on it to find a
 * matching style already in a sheet. render hands the style to renderCssStyle.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

import java.awt.Color;

/**
 * This class defines a CSS style.
 */
public class CSSStyle extends TemplateObject
{

    private String fontName = "Helvetica";
    private int fontSize = 12;
    /**
     * The single quotes are part of the stored default value.
     */
    private String genericFont = "'sans serif'";
    private String fontweight = "";
    private String fontFace = "";
    private Color fontColor = Color.black;
    /**
     * Alignment code, 0 by default; the shorter full constructor also passes 0.
     */
    private int horizAlign = 0;


    /*
     * Construction
     */

    public CSSStyle(TemplateObject prevObj)
    {
        super(prevObj);
    }


    public CSSStyle(TemplateObject prevObj, String fontName, int fontSize, String fontweight, String fontFace,
                    Color fontColor, int horizAlign, String genericFont)
    {
        super(prevObj);
        // Every value goes through its setter, so a null or empty genericFont makes the
        // constructor throw IllegalArgumentException.
        setFontName(fontName);
        setFontSize(fontSize);
        setFontWeight(fontweight);
        setFontFace(fontFace);
        setFontColor(fontColor);
        setHorizAlign(horizAlign);
        setGenericFont(genericFont);
    }


    public CSSStyle(TemplateObject prevObj, String fontName, int fontSize, String fontweight, String fontFace,
                    Color fontColor, String genericFont)
    {

        this(prevObj, fontName, fontSize, fontweight, fontFace, fontColor, 0, genericFont);
    }


    public String getFontName()
    {
        return fontName;
    }


    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }


    public int getFontSize()
    {
        return fontSize;
    }


    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }


    public String getFontweight()
    {
        return fontweight;
    }


    public void setFontWeight(String fontweight)
    {
        this.fontweight = fontweight;
    }


    public String getFontFace()
    {
        return fontFace;
    }


    public void setFontFace(String fontFace)
    {
        this.fontFace = fontFace;
    }


    public Color getFontColor()
    {
        return fontColor;
    }


    public void setFontColor(Color fontColor)
    {
        this.fontColor = fontColor;
    }


    public void setFontColorRGB(int aRed, int aGreen, int aBlue)
    {
        // new Color throws IllegalArgumentException for any component outside 0 to 255.
        setFontColor(new Color(aRed, aGreen, aBlue));
    }


    public int getHorizAlign()
    {
        return horizAlign;
    }


    public void setHorizAlign(int horizAlign)
    {
        this.horizAlign = horizAlign;
    }


    public String getGenericFont()
    {
        return genericFont;
    }


    public void setGenericFont(String genericFont)
    {
        // Only the generic family is checked. The other setters accept null, and a null face then
        // makes isItalic and IsUnderline throw NullPointerException.
        if (genericFont == null || genericFont.length() < 1)
            throw new IllegalArgumentException(
                    "The generic font string must Not be null or zero length!");

        this.genericFont = genericFont;
    }


    public boolean isBold()
    {
        return "bold".equals(fontweight);
    }


    public boolean isItalic()
    {
        // This is a substring test, so a face such as "bold italic" counts as italic.
        return (fontFace.indexOf("italic") != -1);
    }


    public boolean IsUnderline()
    {
        return (fontFace.indexOf("underline") != -1);
    }


    public String getFontColorAsHTML()
    {
        // Red 255, green 8 and blue 0 give "#ff0800", with lowercase digits from
        // Integer.toHexString.
        return new StringBuffer().append("#").append(
                toTwoDigitHex(fontColor.getRed())).append(toTwoDigitHex(fontColor.getGreen())).append(toTwoDigitHex(fontColor.getBlue())).toString();
    }


    private String toTwoDigitHex(int x)
    {
        String s = Integer.toHexString(x);
        // Components 0 to 15 give a single hex digit and get a leading zero, so 8 becomes "08";
        // 255 stays "ff".
        if (s.length() == 1)
        {
            s = new StringBuffer().append("0").append(s).toString();
        }

        return s;
    }


    /**
     * Check if two CSS Styles are equal by comparing properties.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CSSStyle)) return false;

        CSSStyle otherStyle = (CSSStyle) obj;
        // Alignment and genericFont are not compared, so two styles that differ only there are
        // equal, and findStyle treats them as the same entry.
        if (otherStyle.fontName.equals(this.fontName) &&
            otherStyle.getFontSize() == this.fontSize &&
            otherStyle.getFontweight().equals(this.getFontweight()) &&
            otherStyle.getFontFace().equals(this.getFontFace()) &&
            otherStyle.getFontColor().equals(this.getFontColor()))
            return true;

        return false;
    }


    public void render(RendererImpl render)
    {
        render.renderCssStyle(this);
    }

}
