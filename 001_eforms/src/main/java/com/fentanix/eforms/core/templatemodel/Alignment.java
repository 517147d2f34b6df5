/*
 * Models a horizontal and a vertical alignment for a template object as small integer codes that
 * map to lowercase keywords through two static lists. The integer setters keep only codes that
 * index into the matching list and store ALIGN_NOT_SET for anything else. The string setters look
 * up the trimmed, lowercased keyword, so an unknown keyword yields -1, which equals ALIGN_NOT_SET.
 * The string getters turn any code outside the list back into "invalid".
 */
package com.fentanix.eforms.core.templatemodel;

import java.util.ArrayList;

public class Alignment extends TemplateObject
{
    static public final int ALIGN_NOT_SET           = -1;
    static public final int H_ALIGN_LEFT            = 0;
    static public final int H_ALIGN_CENTER          = 1;
    static public final int H_ALIGN_RIGHT           = 2;
    static public final int H_ALIGN_FULL            = 3;

    static public final int V_ALIGN_TOP             = 0;
    static public final int V_ALIGN_MIDDLE          = 1;
    static public final int V_ALIGN_BOTTOM          = 2;

    static public final String ALIGN_NOT_SET_STR    = "invalid";
    static public final String H_ALIGN_LEFT_STR     = "left";
    static public final String H_ALIGN_CENTER_STR   = "center";
    static public final String H_ALIGN_RIGHT_STR    = "right";
    static public final String H_ALIGN_FULL_STR     = "full";

    //used for vertical alignments 
    static public final String V_ALIGN_TOP_STR      = "top";
    /**
     * Vertical middle uses the same keyword "center" as horizontal center, so that string maps to
     * code 1 on either axis.
     */
    static public final String V_ALIGN_MIDDLE_STR   = "center";
    static public final String V_ALIGN_BOTTOM_STR   = "bottom";

    private int horizontalAlign = ALIGN_NOT_SET;
    private int verticalAlign = ALIGN_NOT_SET;

    /**
     * A keyword's position in the list is its integer code, so the order of the adds in the static
     * block must match the H_ALIGN_ and V_ALIGN_ constants or codes and keywords drift apart.
     */
    private static ArrayList horizontalAlignList = new ArrayList();
    private static ArrayList verticalAlignList = new ArrayList();
    static
    {
        horizontalAlignList.add(H_ALIGN_LEFT_STR);
        horizontalAlignList.add(H_ALIGN_CENTER_STR);
        horizontalAlignList.add(H_ALIGN_RIGHT_STR);
        horizontalAlignList.add(H_ALIGN_FULL_STR);
        verticalAlignList.add(V_ALIGN_TOP_STR);
        verticalAlignList.add(V_ALIGN_MIDDLE_STR);
        verticalAlignList.add(V_ALIGN_BOTTOM_STR);
    }


    public Alignment(TemplateObject prevObj)
    {
        super(prevObj);
    }


    public Alignment(TemplateObject prevObj, int aHorizontalAlign, int aVerticalAlign)
    {
        super(prevObj);
        setHorizontalAlign(aHorizontalAlign);
        setVerticalAlign(aVerticalAlign);
    }


    public int getHorizontalAlign()
    {
        return horizontalAlign;
    }


    public void setHorizontalAlign(int aHAlign)
    {
        // With four horizontal keywords, 3 is kept as full, while 4 or -2 falls back to
        // ALIGN_NOT_SET.
        if (aHAlign < horizontalAlignList.size() && aHAlign > -1)
        {
            horizontalAlign = aHAlign;
        }
        else
        {
            horizontalAlign = ALIGN_NOT_SET;
        }
    }


    public int getVerticalAlign()
    {
        return verticalAlign;
    }


    public void setVerticalAlign(int aVAlign)
    {
        if (aVAlign < verticalAlignList.size() && aVAlign > -1)
        {
            verticalAlign = aVAlign;
        }
        else
        {
            verticalAlign = ALIGN_NOT_SET;
        }
    }


    public String getHorizontalAlignStr()
    {
        if (horizontalAlign >= 0 && horizontalAlign < horizontalAlignList.size())
        {
            return (String) horizontalAlignList.get(horizontalAlign);
        }
        else
        {
            return ALIGN_NOT_SET_STR;
        }
    }


    public void setHorizontalAlignStr(String aHAlignStr)
    {
        // An unlisted keyword gives -1, which matches ALIGN_NOT_SET; for example " Right " becomes
        // "right" and is stored as 2. A null argument throws NullPointerException from trim.
        horizontalAlign = horizontalAlignList.indexOf(aHAlignStr.trim().toLowerCase());
    }


    public String getVerticalAlignStr()
    {
        if (verticalAlign >= 0 && verticalAlign < verticalAlignList.size())
        {
            return (String) verticalAlignList.get(verticalAlign);
        }
        else
        {
            return ALIGN_NOT_SET_STR;
        }
    }


    public void setVerticalAlignStr(String aVAlignStr)
    {
        // Same lookup as the horizontal string setter, so "middle" is not accepted and only
        // "center" gives code 1.
        verticalAlign = verticalAlignList.indexOf(aVAlignStr.trim().toLowerCase());
    }

}
