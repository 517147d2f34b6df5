package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * This class is an enumeration of form property types.
 */
public class FormPropertyType extends com.fentanix.eforms.api.Enum
{
    public static final FormPropertyType None = new FormPropertyType("None");
    public static final FormPropertyType Page = new FormPropertyType("Page");
    public static final FormPropertyType PageCount = new FormPropertyType("PageCount");
    public static final FormPropertyType Part = new FormPropertyType("Part");
    public static final FormPropertyType PartCount = new FormPropertyType("PartCount");
    public static final FormPropertyType OverflowPage = new FormPropertyType("OverflowPage");
    public static final FormPropertyType PrintedPage = new FormPropertyType("PrintedPage");
    public static final FormPropertyType PrintedPageCount = new FormPropertyType("PrintedPageCount");
    public static final FormPropertyType Printing = new FormPropertyType("Printing");
    public static final FormPropertyType Row = new FormPropertyType("Row");

    private FormPropertyType(String s)
    {
        super(s);
    }

    public static FormPropertyType valueOf(String s)
    {
        return (FormPropertyType)EnumManager.valueOf(class$com$filenet$eforms$core$templatemodel$FormPropertyType == null ? (class$com$filenet$eforms$core$templatemodel$FormPropertyType = class$("com.fentanix.eforms.core.templatemodel.FormPropertyType")) : class$com$filenet$eforms$core$templatemodel$FormPropertyType, s);
    }

    public static FormPropertyType valueOf(int i)
    {
        return (FormPropertyType)EnumManager.valueOf(class$com$filenet$eforms$core$templatemodel$FormPropertyType == null ? (class$com$filenet$eforms$core$templatemodel$FormPropertyType = class$("com.fentanix.eforms.core.templatemodel.FormPropertyType")) : class$com$filenet$eforms$core$templatemodel$FormPropertyType, i);
    }

    // Synthetic Fields
    static Class class$com$filenet$eforms$core$templatemodel$FormPropertyType;

   static Class class$(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

}
