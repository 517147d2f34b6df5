package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

/**
 * This class is a representation of a particular pen. It is a visual component used to set shape and text drawing
 * properties. ( e,g., the pen color, width, etc. )
 * 
 */
public class PenSettings extends TemplateObject
{

    /**
     * Construct a new PenSettings from a template.
     * @param template
     */
    public PenSettings(TemplateObject template)
    {
        super(template);
    }

    /**
     * Construct a new PenSettings object from a template with the given color object.
     * 
     * @param template
     * @param color
     */
    public PenSettings(TemplateObject template, ColorSetting color)
    {
        super(template);
        this.color = color;
    }

    /**
     * Query the Type Of Line for this pen.
     * 
     * @return
     */
    public String getLineType()
    {
        return lineType;
    }

    /**
     * Set the Type Of Line for this pen.
     * 
     * @param lineType
     */
    public void setLineType(String lineType)
    {
        this.lineType = lineType;
    }

    /**
     * Query the dash pattern for this pen.
     */
    public String getDash()
    {
        return dash;
    }

    /**
     * Set the dash pattern for this pen.
     * 
     * @param dash
     */
    public void setDash(String dash)
    {
        this.dash = dash;
    }

    /**
     * Query the pattern for this pen.
     * 
     * @return
     */
    public int getPattern()
    {
        return pattern;
    }

    /**
     * Set the pattern for this pen.
     * 
     * @param pattern
     */
    public void setPattern(int pattern)
    {
        this.pattern = pattern;
    }

    /**
     * Query the width of this pen.
     * @return
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Set the width of this pen.
     * 
     * @param width
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * Query the color settings object for this pen.
     * 
     * @return
     */
    public ColorSetting getColor()
    {
        return color;
    }

    /**
     * Set the color settings obejct for this pen.
     * 
     * @param color
     *            A <code>ColorSetting</code> object.
     */
    public void setColor(ColorSetting color)
    {
        this.color = color;
    }

    /**
     * Query the pen transparency attribute.
     * 
     * @return <code>true</code> if transparent, <code>false</code> otherwise.
     */
    public boolean isTransparent()
    {
        return transparent;
    }

    /**
     * Toggle the pen transparency attribute.
     * 
     * @param transparent
     */
    public void setTransparent(boolean transparent)
    {
        this.transparent = transparent;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderPenSettings(this);
    }

    private String lineType = "";
    private String dash = "";
    private int pattern = 0;
    private int width = 0;
    private ColorSetting color = null;
    private boolean transparent = false;
}
