/*
 * Describes a rectangle drawn on a template, with an optional pen, fill and rounding, plus four
 * flags that choose which sides are drawn. getSideFlags and setSideFlags move those flags as a
 * four-element array in the order top, left, bottom, right, so callers must use the same order.
 * render passes the box to the renderer's renderBox.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

public class Box extends TemplateObject
{
    private Rect bounds;
    private PenSettings pen = null;
    private Fill fill = null;
    /**
     * All four sides are drawn by default.
     */
    private boolean sideTop = true;
    private boolean sideLeft = true;
    private boolean sideBottom = true;
    private boolean sideRight = true;
    /**
     * Neither constructor sets rounding, so it stays null until setRounding is called.
     */
    private Rounding rounding;

    public Box(TemplateObject prevObj)
    {
        super(prevObj);
    }


    public Box(TemplateObject prevObj, Rect bounds, PenSettings pen, Fill fill)
    {
        super(prevObj);
        this.bounds = bounds;
        this.pen = pen;
        this.fill = fill;
    }


    public Rect getBounds()
    {
        return bounds;
    }


    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }


    public PenSettings getPen()
    {
        return pen;
    }


    public void setPen(PenSettings pen)
    {
        this.pen = pen;
    }


    public Fill getFill()
    {
        return fill;
    }


    public void setFill(Fill fill)
    {
        this.fill = fill;
    }


    public boolean isSideTop()
    {
        return sideTop;
    }


    public void setSideTop(boolean sideTop)
    {
        this.sideTop = sideTop;
    }


    public boolean isSideLeft()
    {
        return sideLeft;
    }


    public void setSideLeft(boolean sideLeft)
    {
        this.sideLeft = sideLeft;
    }


    public boolean isSideBottom()
    {
        return sideBottom;
    }


    public void setSideBottom(boolean sideBottom)
    {
        this.sideBottom = sideBottom;
    }


    public boolean isSideRight()
    {
        return sideRight;
    }


    public void setSideRight(boolean sideRight)
    {
        this.sideRight = sideRight;
    }


    public Rounding getRounding()
    {
        return rounding;
    }


    public void setRounding(Rounding rnd)
    {
        this.rounding = rnd;
    }


    public boolean[] getSideFlags()
    {
        // A new array is built on every call, so changing it leaves the box untouched; pass it
        // back through setSideFlags to apply edits.
        boolean[] ret = new boolean[4];
        ret[0] = sideTop;
        ret[1] = sideLeft;
        ret[2] = sideBottom;
        ret[3] = sideRight;
        return ret;
    }


    public void setSideFlags(boolean[] sideFlags)
    {

        // Null or shorter arrays throw before any flag is written, so the box is never left half
        // updated; in a longer array, the elements past index 3 are ignored.
        if (sideFlags == null || sideFlags.length < 4)
            throw new IllegalArgumentException("SideFlags array must have four boolean elements.");

        sideTop = sideFlags[0];
        sideLeft = sideFlags[1];
        sideBottom = sideFlags[2];
        sideRight = sideFlags[3];
    }


    public void render(RendererImpl render)
    {
        render.renderBox(this);
    }

}
