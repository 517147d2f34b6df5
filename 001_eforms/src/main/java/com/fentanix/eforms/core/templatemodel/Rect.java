package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

/**
 * This class is a representation of a rectangle in template units (1/16 point). It is the bounds of
 * the visual components and is mutable: renderers may move or resize it in place. It also carries
 * the corner rounding and the side flags used when its outline is drawn.
 */
public class Rect extends TemplateObject
{

    /**
     * Construct a new Rect from a template. All values are 0 until set.
     * @param template
     */
    public Rect(TemplateObject template)
    {
        super(template);
    }

    /**
     * Construct a new Rect from a template with the given position and size.
     * @param template
     * @param x
     *            The left edge.
     * @param y
     *            The top edge.
     * @param width
     *            The width.
     * @param height
     *            The height.
     */
    public Rect(TemplateObject template, int x, int y, int width, int height)
    {
        super(template);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Get the left edge of this rect.
     * @return
     */
    public int getX()
    {
        return x;
    }

    /**
     * Set the left edge of this rect.
     * @param x
     */
    public void setX(int x)
    {
        this.x = x;
    }

    /**
     * Get the top edge of this rect.
     * @return
     */
    public int getY()
    {
        return y;
    }

    /**
     * Set the top edge of this rect.
     * @param y
     */
    public void setY(int y)
    {
        this.y = y;
    }

    /**
     * Get the width of this rect.
     * @return
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Set the width of this rect.
     * @param width
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * Get the height of this rect.
     * @return
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Set the height of this rect.
     * @param height
     */
    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * Get the corner rounding of this rect.
     * @return A <code>Rounding</code> object, null if the corners are not rounded.
     */
    public Rounding getRounding()
    {
        return rounding;
    }

    /**
     * Set the corner rounding of this rect. This can be null.
     * @param rounding
     *            A <code>Rounding</code> object, can be null.
     */
    public void setRounding(Rounding rounding)
    {
        this.rounding = rounding;
    }

    /**
     * Get the side flags of this rect, which tell which sides of the outline are drawn. Unless set,
     * all four sides are drawn.
     * @return A <code>Box</code> holding the side flags.
     */
    public Box getSideFlags()
    {
        return sideFlags;
    }

    /**
     * Set the side flags of this rect.
     * @param sideFlags
     *            A <code>Box</code> holding the side flags.
     */
    public void setSideFlags(Box sideFlags)
    {
        this.sideFlags = sideFlags;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderRect(this);
    }

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    private Rounding rounding = null;
    private Box sideFlags = new Box(this);
}
