package com.fentanix.eforms.core.templatemodel;

/**
 * This class is a representation of the corner rounding of a rectangle. Each corner value is a
 * diameter in template units; 0, the default, is a square corner.
 */
public class Rounding extends TemplateObject implements Cloneable
{

    /**
     * Construct a new Rounding from a template. All four corners are square.
     * @param template
     */
    public Rounding(TemplateObject template)
    {
        super(template);
    }

    /**
     * Construct a new Rounding from a template with the given corner values.
     * @param template
     * @param topLeft
     *            rounding of the top left corner.
     * @param topRight
     *            rounding of the top right corner.
     * @param bottomLeft
     *            rounding of the bottom left corner.
     * @param bottomRight
     *            rounding of the bottom right corner.
     */
    public Rounding(TemplateObject template, int topLeft, int topRight, int bottomLeft, int bottomRight)
    {
        super(template);
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Get the rounding of the top left corner.
     * 
     * @return
     */
    public int getTopLeft()
    {
        return topLeft;
    }

    /**
     * Set the rounding of the top left corner.
     * 
     * @param topLeft
     */
    public void setTopLeft(int topLeft)
    {
        this.topLeft = topLeft;
    }

    /**
     * Get the rounding of the top right corner.
     * 
     * @return
     */
    public int getTopRight()
    {
        return topRight;
    }

    /**
     * Set the rounding of the top right corner.
     * 
     * @param topRight
     */
    public void setTopRight(int topRight)
    {
        this.topRight = topRight;
    }

    /**
     * Get the rounding of the bottom left corner.
     * 
     * @return
     */
    public int getBottomLeft()
    {
        return bottomLeft;
    }

    /**
     * Set the rounding of the bottom left corner.
     * 
     * @param bottomLeft
     */
    public void setBottomLeft(int bottomLeft)
    {
        this.bottomLeft = bottomLeft;
    }

    /**
     * Get the rounding of the bottom right corner.
     * 
     * @return
     */
    public int getBottomRight()
    {
        return bottomRight;
    }

    /**
     * Set the rounding of the bottom right corner.
     * 
     * @param bottomRight
     */
    public void setBottomRight(int bottomRight)
    {
        this.bottomRight = bottomRight;
    }

    /**
     * Query whether no corner is rounded.
     * 
     * @return <code>true</code> if all four corners are 0, <code>false</code> otherwise.
     */
    public boolean getAllCornersSquare()
    {
        return topLeft == 0 && topRight == 0 && bottomLeft == 0 && bottomRight == 0;
    }

    private int topLeft = 0;
    private int topRight = 0;
    private int bottomLeft = 0;
    private int bottomRight = 0;
}
