package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

/**
 * This class is a representation of a particular fill. 
 * It is a visual component used to set shape drawing properties such as the fill color.
 */
public class Fill extends TemplateObject 
{

    /**
     * Construct a new Fill from a template.
     * @param template
     */
    public Fill(TemplateObject template)
    {
        super(template);
    }

    /**
     * Construct a new Fill from a template with the given color setting.
     * @param template
     * @param color
     */
    public Fill(TemplateObject template, ColorSetting color)
    {
        super(template);
        setColor(color);
    }

    /**
     * This method queries whether the fill for this shape is <i>transparent</i>.
     * @return <code>true</code> if the fill is transparent, <code>false</code> otherwise.
     */
    public boolean isTransparent()
    {
        return transparent;
    }

    /**
     * This method toggles if the fill for this shape is transparent or not.
     * @param transparent
     *            <code>true</code> to make the fill transparent, <code>false</code> to make the fill opaque.
     */
    public void setTransparent(boolean transparent)
    {
        this.transparent = transparent;
    }

    /**
     * Query the fill pattern for this fill.
     * @return
     */
    public int getPattern()
    {
        return pattern;
    }

    /**
     * Set the fill pattern for this fill.
     * @param pattern
     *            The algorithm that this fill should use to generate a painted area.
     */
    public void setPattern(int pattern)
    {
        this.pattern = pattern;
    }

    /**
     * Query the color for this fill.
     * @return A color setting object, null if one is not defined.
     */
    public ColorSetting getColor()
    {
        return color;
    }

    /**
     * Set the color for this fill. This can be null.
     * @param color
     *            A color setting object, can be null.
     */
    public void setColor(ColorSetting color)
    {
        this.color = color;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderFill(this);
    }

    private int pattern = 0;
    private ColorSetting color = null;
    private boolean transparent = false;
}
