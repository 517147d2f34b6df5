/*
 * Holds the geometry and drawing settings of an arc in a form template: bounding and enclosing
 * rectangles, start and end angles as ints, a direction flag, and a pen and fill that start out
 * null. The object draws nothing itself. render hands it to the renderer's renderArc, which reads
 * these values back through the getters.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

public class Arc extends TemplateObject
{
    private Rect bounds;
    private int startAngle = 0;
    private int endAngle = 0;
    /**
     * An arc runs clockwise with both angles at 0 until the setters change them.
     */
    private boolean clockwise = true;
    private PenSettings pen = null;
    private Fill fill = null;
    private Rect enclosure = null;


    public Arc(TemplateObject prevObj)
    {
        super(prevObj);
    }


    public Rect getBounds()
    {
        return bounds;
    }


    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }


    public Rect getEnclosure()
    {
        return enclosure;
    }


    public void setEnclosure(Rect enclosure)
    {
        this.enclosure = enclosure;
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


    public int getStartAngle()
    {
        return startAngle;
    }


    public void setStartAngle(int startAngle)
    {
        this.startAngle = startAngle;
    }


    public int getEndAngle()
    {
        return endAngle;
    }


    public void setEndAngle(int endAngle)
    {
        this.endAngle = endAngle;
    }


    public boolean isClockwise()
    {
        return clockwise;
    }


    public void setClockwise(boolean clockwise)
    {
        this.clockwise = clockwise;
    }


    public void render(RendererImpl render)
    {
        render.renderArc(this);
    }

}
