/*
 * Closed set of ten data format kinds that cells can use, built on the library's Enum base class.
 * The constructor is private, so only these constants exist. Both lookups delegate to EnumManager
 * keyed by this class and cast the result.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class FormatType extends Enum
{
    public static final FormatType Text = new FormatType("Text");
    public static final FormatType Character = new FormatType("Character");
    public static final FormatType Name = new FormatType("Name");
    public static final FormatType Number = new FormatType("Number");
    public static final FormatType Boolean = new FormatType("Boolean");
    public static final FormatType Date = new FormatType("Date");
    public static final FormatType Time = new FormatType("Time");
    public static final FormatType DateTime = new FormatType("DateTime");
    public static final FormatType Signature = new FormatType("Signature");
    public static final FormatType Picture = new FormatType("Picture");

    private FormatType(String name)
    {
        super(name);
    }

    public static FormatType valueOf(String name)
    {
        return (FormatType)EnumManager.valueOf(FormatType.class, name);
    }

    /**
     * Lookup by number is package-private, so only code in this package can resolve a type from
     * its number.
     */
    static FormatType valueOf(int value)
    {
        return (FormatType)EnumManager.valueOf(FormatType.class, value);
    }
}
