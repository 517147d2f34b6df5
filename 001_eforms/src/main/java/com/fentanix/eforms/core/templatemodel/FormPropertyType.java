/*
 * Defines a fixed set of named form property constants and turns a name or an integer back into
 * one of them through EnumManager, which takes this class object as the lookup key. The class
 * object is loaded by name once and cached in a static field.
 */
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

    /**
     * Private, so the ten constants above are the only instances this class creates.
     */
    private FormPropertyType(String s)
    {
        super(s);
    }

    public static FormPropertyType valueOf(String s)
    {
        // On the first call the cached field is null, so the class is loaded and stored; later
        // calls and the int overload reuse it.
        return (FormPropertyType)EnumManager.valueOf(formPropertyTypeClass == null ? (formPropertyTypeClass = loadClass("com.fentanix.eforms.core.templatemodel.FormPropertyType")) : formPropertyTypeClass, s);
    }

    public static FormPropertyType valueOf(int i)
    {
        return (FormPropertyType)EnumManager.valueOf(formPropertyTypeClass == null ? (formPropertyTypeClass = loadClass("com.fentanix.eforms.core.templatemodel.FormPropertyType")) : formPropertyTypeClass, i);
    }

    // Synthetic Fields
    static Class formPropertyTypeClass;

   /**
    * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError, so the
    * valueOf methods need not declare it.
    */
   static Class loadClass(String s)
    {
        Class loadedClass;
        try
        {
            loadedClass = Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return loadedClass;
    }

}
