package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.utilities.Misc;

/**
 * This class is an API representation of a style.
 * It is used to describe the formatting of text in an eForm.
 */
public class Style extends TemplateObject implements Cloneable
{

    /**
     * Construct a new Style using the given template.
     * @param template
     */
    public Style(TemplateObject template)
    {
        super(template);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        Style s = (Style) super.clone();
        if (color != null)
            s.color = (ColorSetting) color.clone();
        return s;
    }

    /**
     * Get the start character for displaying this style in a string.
     * @return
     */
    public int getStartChar()
    {
        return startChar;
    }

    /**
     * Set the start character for this style.
     * 
     * @param startChar
     *            rendering start character
     */
    public void setStartChar(int startChar)
    {
        this.startChar = startChar;
    }

    /**
     * Get the font name.
     * 
     * @return
     */
    public String getFontName()
    {
        return fontName;
    }

    /**
     * Set the font name.
     * 
     * @param fontName
     *            A string containing the font name (e.g., Times New Roman, Verdana, etc.)
     */
    public void setFontName(String fontName)
    {
        this.fontName = fontName;

        // set generic font family name
        if (Misc.indexOf(Style.SANSERIF, fontName) != -1)
            this.genericFFamily = Style.SANSERIF[0];
        else if (Misc.indexOf(Style.SERIF, fontName) != -1)
            this.genericFFamily = Style.SERIF[0];
        else if (Misc.indexOf(Style.MONOSPACE, fontName) != -1)
            this.genericFFamily = Style.MONOSPACE[0];
        else if (Misc.indexOf(Style.FANTASY, fontName) != -1)
            this.genericFFamily = Style.FANTASY[0];
        else if (Misc.indexOf(Style.CURSIVE, fontName) != -1)
            this.genericFFamily = Style.CURSIVE[0];
    }

    /**
     * Get the font size for this style.
     * 
     * @return
     */
    public int getFontSize()
    {
        return fontSize;
    }

    /**
     * Sets the font size for this style. 
     * 
     * @param fontSize
     *            the font size.
     */
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * Get the font weight description.
     * 
     * @return
     */
    public String getWeight()
    {
        return weight;
    }

    /**
     * Sets the font weight for this style.
     * 
     * @param weight
     *            the font style.
     */
    public void setWeight(String weight)
    {
        this.weight = weight;
    }

    /**
     * Get the font face for this style. 
     * @return
     */
    public String getFace()
    {
        return face;
    }

    /**
     * Sets the font face for this style.
     * 
     * @param face
     *            the font face.
     */
    public void setFace(String face)
    {
        this.face = face;
    }

    /**
     * Get the ascent for this style.
     * 
     * @return
     */
    public int getAscent()
    {
        return ascent;
    }

    /**
     * Set the ascent for this style.
     * 
     * @param ascent
     *            the ascent used when rendering.
     */
    public void setAscent(int ascent)
    {
        this.ascent = ascent;
    }

    /**
     * Get the line height for this style.
     * 
     * @return
     */
    public int getLineHeight()
    {
        return lineHeight;
    }

    /**
     * Set the line height for this style.
     * 
     * @param lineHeight
     *            the line height when rendering.
     */
    public void setLineHeight(int lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    /**
     * Get the color settings object for this style.
     * 
     * @return
     */
    public ColorSetting getColor()
    {
        return color;
    }

    /**
     * Set the color settings object for this style.
     * 
     * @param color
     *            the color object.
     * 
     */
    public void setColor(ColorSetting color)
    {
        this.color = color;
    }

    /**
     * Returns a <code>CSSStyle</code> representing this eForms style.
     * 
     * @return the <code>CSSStyle</code> representing this eForms style.
     */
    public CSSStyle makeStyle()
    {
        return new CSSStyle(this, fontName, fontSize, weight, face, color.toColor(), genericFFamily);
    }

    /**
     * Associates the supplied stylesheet with this eForms style.
     * 
     * @param ss
     *            the CSS stylesheet to associate with this eForms style.
     */
    public void associateStylesheet(CSSStyleSheet ss)
    {
        styleIndex = ss.findStyle(makeStyle(), true);
    }

    /**
     * Get the CSS style index for this style.
     * 
     * @return
     */
    public int getStyleIndex()
    {
        return styleIndex;
    }

    /**
     * Set the CSS style index for this style.
     * 
     * @param styleIndex
     *            CSS style index.
     */
    public void setStyleIndex(int styleIndex)
    {
        this.styleIndex = styleIndex;
    }

    /**
     * @return Returns the genericFFamily.
     */
    public String getGenericFFamily()
    {
        return genericFFamily;
    }

    /**
     * @param genericFFamily The genericFFamily to set.
     */    
    public void setGenericFFamily(String genericFFamily)
    {    
        this.genericFFamily = genericFFamily;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderStyle(this);
    }

    private int startChar = 0;
    private String fontName = "";
    private int fontSize = 0;
    private String weight = "";
    private String face = "";
    private String genericFFamily = SANSERIF[0];
    private int ascent = 0;
    private int lineHeight = 0;
    private ColorSetting color = null;
    private int styleIndex = -1;

    private static final String SERIF[] = { "SERIF", "times new roman", "times new roman ce", "times new roman cyr",
            "times new roman greek", "times new roman tur", "garamond", "georgia" };
    private static final String SANSERIF[] = { "sans SERIF", "trebuchet", "gothic", "arial", "arial black", "arial ce",
            "arial cyr", "arial greek", "arial narrow", "arial tur", "verdana", "helvetica", "tahoma" };
    private static final String CURSIVE[] = { "CURSIVE", "caflisch script", "adobe poetica", "sanvito", "ex ponto",
            "snell roundhand", "zapf-chancery", "cyrillic fonts", "er architekt" };
    private static final String FANTASY[] = { "FANTASY" };
    private static final String MONOSPACE[] = { "MONOSPACE", "courier", "courier new", "courier ce", "courier cyr",
            "courier greek", "courier tur", "prestige", "mono", "monotype corsiva" };
}
