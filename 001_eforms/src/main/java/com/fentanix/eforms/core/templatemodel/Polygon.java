package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

/**
 * This class is a representation of an Polygon shape. An Polygon is a visual component that contains PenSettings and
 * Fill objects.
 */
public class Polygon extends TemplateObject
{

    /**
     * Construct a new Polygon from a template.
     * @param template
     */
    public Polygon(TemplateObject template)
    {
        super(template);
    }

    /**
     * Get the bounding box for this object.
     * @return
     */
    public Rect getBounds()
    {
        return bounds;
    }

    /**
     * Set the bounding box for this object.
     * 
     * @param bounds
     *            Bounding box for this object.
     */
    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }

    /**
     * Get the pen settings for this object.
     * 
     * @return
     */
    public PenSettings getPen()
    {
        return pen;
    }

    /**
     * Set the pen settings for this object.
     * 
     * @param pen
     */
    public void setPen(PenSettings pen)
    {
        this.pen = pen;
    }

    /**
     * Get the fill.
     * 
     * @return
     */
    public Fill getFill()
    {
        return fill;
    }

    /**
     * Set the fill.
     * 
     * @param fill
     */
    public void setFill(Fill fill)
    {
        this.fill = fill;
    }

    /**
     * Gets the total number of the vertices of the polygon.
     * 
     * @return the number of vertices of the polygon.
     */
    public int getPointsCount()
    {
        return points.length;
    }

    /**
     * Gets the vertex at the given index.
     * 
     * @param i
     * @return
     */
    public int[] getPoint(int i)
    {
        return points[i];
    }

    /**
     * points of polygon
     * 
     * @param points
     */
    public void setPoints(int[][] points)
    {
        this.points = points;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderPolygon(this);
    }

    private PenSettings pen = null;
    private Fill fill = null;
    private Rect bounds = null;
    private int points[][];

}
