/*
 * Describes a clickable button on a template: its bounds, pen, fill, rounding, style name,
 * tooltip, caption text, and the command name and calculations attached to it. Two methods reach
 * into held objects: getBackGroundColor reads the fill's color as HTML, and associateStylesheet
 * forwards to the caption Text, so both need those objects set first. render passes the button to
 * the renderer's renderButton.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;

public class Button extends TemplateObject
{
    private String name;
    private PenSettings pen;
    private Fill fill;
    private Rect bounds;
    /**
     * Kept as a whole Box object; no method here reads from it.
     */
    private Box buttonSideFlags;
    private Text buttonText;
    private Style textStyle;
    /**
     * Unlike Box, which holds a Rounding object, the button keeps its rounding as a plain int.
     */
    private int rounding;
    private String style;
    private String toolTip;
    /**
     * The command name and both calculations start null and stay null until set.
     */
    private String commandName = null;
    private Calculation hyperlinkCalculation = null;
    private Calculation cellCalculation = null;



    public Button(TemplateObject prevObj)
    {
        super(prevObj);
    }


    public Button(TemplateObject prevObj, Rect bounds, PenSettings pen, Fill fill)
    {
        super(prevObj);
        this.bounds = bounds;
        this.pen = pen;
        this.fill = fill;
    }


    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        this.name = name;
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


    public Style getTextStyle()
    {
        return textStyle;
    }


    public void setTextStyle(Style textStyle)
    {
        this.textStyle = textStyle;
    }


    public String getBackGroundColor()
    {
        // Needs a fill that has a color. The one-argument constructor leaves fill null, and then
        // this call throws NullPointerException.
        return this.fill.getColor().toHtml();
    }


    public Rect getBounds()
    {
        return bounds;
    }


    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }


    public Box getButtonSideFlags()
    {
        return buttonSideFlags;
    }


    public void setButtonSideFlags(Box buttonSideFlags)
    {
        this.buttonSideFlags = buttonSideFlags;
    }


    public Text getButtonText()
    {
        return buttonText;
    }


    public void setButtonText(Text buttonText)
    {
        this.buttonText = buttonText;
    }


    public int getRounding()
    {
        return rounding;
    }


    public void setRounding(int rounding)
    {
        this.rounding = rounding;
    }


    public String getStyle()
    {
        return style;
    }


    public void setStyle(String style)
    {
        this.style = style;
    }


    //The stylesheet is associated with the inner button text.
    public void associateStylesheet(CSSStyleSheet stylesheet)
    {
        // Requires buttonText to be set; the button's own textStyle is not passed to the
        // stylesheet.
        buttonText.associateStylesheet(stylesheet);
    }


    public String getToolTip()
    {
        return toolTip;
    }


    public void setToolTip(String toolTip)
    {
        this.toolTip = toolTip;
    }


    public String getCommandName()
    {
        return commandName;
    }


    public void setCommandName(String commandName)
    {
        this.commandName = commandName;
    }


    public Calculation getHyperlinkCalculation()
    {
        return hyperlinkCalculation;
    }


    public void setHyperlinkCalculation(Calculation hyperlinkCalculation)
    {
        this.hyperlinkCalculation = hyperlinkCalculation;
    }


    public Calculation getCellCalculation()
    {
        return cellCalculation;
    }


    public void setCellCalculation(Calculation cellCalculation)
    {
        this.cellCalculation = cellCalculation;
    }


    public void render(RendererImpl render)
    {
        render.renderButton(this);
    }


}
