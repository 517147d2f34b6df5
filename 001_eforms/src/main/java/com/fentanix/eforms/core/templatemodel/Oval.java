package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

/**
 * This class is a representation of an Oval shape. An Oval is a visual component that contains PenSettings and Fill
 * objects.
 */
public class Oval extends TemplateObject
{

    /**
     * Construct a new Oval from a template.
     * @param template
     */
    public Oval(TemplateObject template)
    {
        super(template);
    }

    /**
     * Construct a new Oval from a template with the given bounds, pen settings and fill settings.
     * @param template
     * @param bounds
     *            The bounds of the oval.
     * @param pen
     *            A <code>PenSettings</code> object.
     * @param fill
     *            A <code>Fill</code> object.
     */
    public Oval(TemplateObject template, Rect bounds, PenSettings pen, Fill fill)
    {
        super(template);
        this.bounds = bounds;
        this.pen = pen;
        this.fill = fill;
    }

    /**
     * Get the bounding rect for the oval.
     * @return
     */
    public Rect getBounds()
    {
        return bounds;
    }

    /**
     * Set the bounding rect for this oval.
     * @param bounds
     */
    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }

    /**
     * Get the pen settings object for this oval.
     * 
     * @return
     */
    public PenSettings getPen()
    {
        return pen;
    }

    /**
     * Set the pen settings object for this oval.
     * 
     * @param pen
     *            A <code>PenSettings</code> object.
     */
    public void setPen(PenSettings pen)
    {
        this.pen = pen;
    }

    /**
     * Get the fill object for this oval.
     * 
     * @return A <code>Fill</code> object.
     */
    public Fill getFill()
    {
        return fill;
    }

    /**
     * Set the fill object for this oval.
     * 
     * @param fill
     *            A <code>Fill</code> object.
     */
    public void setFill(Fill fill)
    {
        this.fill = fill;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderOval(this);
    }

    private PenSettings pen = null;
    private Fill fill = null;
    private Rect bounds = null;
}
