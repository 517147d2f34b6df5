package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

/**
 * This class is a representation of a straight Line. A Line is a visual component that runs from a
 * start point to an end point and is drawn with a PenSettings object.
 */
public class Line extends TemplateObject
{

    /**
     * Construct a new Line from a template.
     * @param template
     */
    public Line(TemplateObject template)
    {
        super(template);
    }

    /**
     * Construct a new Line from a template with the given end points and pen settings.
     * @param template
     * @param x1
     *            The x of the start point.
     * @param y1
     *            The y of the start point.
     * @param x2
     *            The x of the end point.
     * @param y2
     *            The y of the end point.
     * @param pen
     *            A <code>PenSettings</code> object.
     */
    public Line(TemplateObject template, int x1, int y1, int x2, int y2, PenSettings pen)
    {
        super(template);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.pen = pen;
    }

    /**
     * Set the x of the start point.
     * @param x1
     */
    public void setX1(int x1)
    {
        this.x1 = x1;
    }

    /**
     * Set the y of the start point.
     * @param y1
     */
    public void setY1(int y1)
    {
        this.y1 = y1;
    }

    /**
     * Set the x of the end point.
     * @param x2
     */
    public void setX2(int x2)
    {
        this.x2 = x2;
    }

    /**
     * Set the y of the end point.
     * @param y2
     */
    public void setY2(int y2)
    {
        this.y2 = y2;
    }

    /**
     * Gets the two end points of the line.
     * 
     * @return <code>{{x1, y1}, {x2, y2}}</code>, a new array on each call.
     */
    public int[][] getCoordinates()
    {
        return new int[][] { { x1, y1 }, { x2, y2 } };
    }

    /**
     * Get the pen settings object for this line.
     * 
     * @return
     */
    public PenSettings getPen()
    {
        return pen;
    }

    /**
     * Set the pen settings object for this line.
     * 
     * @param pen
     *            A <code>PenSettings</code> object.
     */
    public void setPen(PenSettings pen)
    {
        this.pen = pen;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderLine(this);
    }

    private int x1 = 0;
    private int y1 = 0;
    private int x2 = 0;
    private int y2 = 0;
    private PenSettings pen = null;
}
