/*
 * Plain serializable holder of per-object flags for locking, printing, visibility, grouping and
 * pasteboard placement, read and written only through paired boolean getters and setters.
 */
package com.fentanix.eforms.core.templatemodel;

import java.io.Serializable;

/**
 * This class represents various attributes of an object.
 * 
 */
public class Attributes implements Serializable
{
    /**
     * Because the class is Serializable, every field here is part of the form written out by Java
     * serialization, so adding or renaming one changes what that output contains.
     */
    private boolean objLocked;
    private boolean attrLocked;
    /**
     * Printing is the only flag on by default; all the others start false.
     */
    private boolean print = true;
    private boolean printWithData;
    private boolean invisible;
    private boolean grouped;
    private boolean onPasteboard;


    public boolean isObjLocked()
    {
        return objLocked;
    }


    public void setObjLocked(boolean objLocked)
    {
        this.objLocked = objLocked;
    }


    public boolean isAttrLocked()
    {
        return attrLocked;
    }


    public void setAttrLocked(boolean attrLocked)
    {
        this.attrLocked = attrLocked;
    }


    public boolean isPrint()
    {
        return print;
    }


    public void setPrint(boolean print)
    {
        this.print = print;
    }


    public boolean isPrintWithData()
    {
        return printWithData;
    }


    public void setPrintWithData(boolean printWithData)
    {
        this.printWithData = printWithData;
    }


    public boolean isInvisible()
    {
        return invisible;
    }


    public void setInvisible(boolean invisible)
    {
        this.invisible = invisible;
    }


    public boolean isGrouped()
    {
        return grouped;
    }


    public void setGrouped(boolean grouped)
    {
        this.grouped = grouped;
    }


    public boolean isOnPasteboard()
    {
        return onPasteboard;
    }


    public void setOnPasteboard(boolean onPasteboard)
    {
        this.onPasteboard = onPasteboard;
    }
}
