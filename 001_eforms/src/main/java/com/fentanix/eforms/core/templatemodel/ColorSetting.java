/*
 * Holds an RGB color as three ints that start at 0, and converts it to a java.awt.Color, to floats
 * from 0 to 1, or to an HTML hex string. Values are stored without range checks. toColor is the
 * one place that enforces 0 to 255, since Color throws outside that range. render passes the
 * setting to renderColorSetting.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.awt.Color;
import java.text.MessageFormat;

public class ColorSetting extends TemplateObject implements Cloneable
{
    private int red = 0;
    private int green = 0;
    private int blue = 0;


    public ColorSetting(TemplateObject prevObj)
    {
        super(prevObj);
    }


    protected Object clone() throws CloneNotSupportedException
    {
        // Uses Object.clone, so the three int components are copied by value into the new object.
        return super.clone();
    }


    public float getRedInFloat()
    {
        // Float division maps 0 to 255 onto 0.0 to 1.0; for example, 51 gives 0.2. The green and
        // blue versions work the same way.
        return (red / 255.0f);
    }


    public float getGreenInFloat()
    {
        return (green / 255.0f);
    }


    public float getBlueInFloat()
    {
        return (blue / 255.0f);
    }


    public int getRed()
    {
        return red;
    }


    public void setRed(int red)
    {
        this.red = red;
    }


    public int getGreen()
    {
        return green;
    }


    public void setGreen(int green)
    {
        this.green = green;
    }


    public int getBlue()
    {
        return blue;
    }


    public void setBlue(int blue)
    {
        this.blue = blue;
    }


    public Color toColor()
    {
        return new Color(getRed(), getGreen(), getBlue());
    }


    public String toHtml()
    {
        // each component is padded to two hex digits
        String sRed = StringUtils.pad(Integer.toHexString(getRed()), '0', 2);
        String sGreen = StringUtils.pad(Integer.toHexString(getGreen()), '0', 2);
        String sBlue = StringUtils.pad(Integer.toHexString(getBlue()), '0', 2);

        // MessageFormat joins the three padded parts after a '#' to form the HTML color.
        return MessageFormat.format("#{0}{1}{2}", sRed, sGreen, sBlue);
    }


    public void render(RendererImpl render)
    {
        render.renderColorSetting(this);
    }

}
