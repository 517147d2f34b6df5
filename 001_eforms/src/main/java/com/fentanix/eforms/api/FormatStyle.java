/*
 * Closed set of three format styles on the library's Enum base class. The private constructor
 * blocks other instances, and both valueOf lookups delegate to EnumManager keyed by this class.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class FormatStyle extends Enum
{
    public static final FormatStyle Canonical = new FormatStyle("Canonical");
    public static final FormatStyle General = new FormatStyle("General");
    public static final FormatStyle Cell = new FormatStyle("Cell");

    private FormatStyle(String name)
    {
        super(name);
    }

    public static FormatStyle valueOf(String name)
    {
        return (FormatStyle)EnumManager.valueOf(FormatStyle.class, name);
    }

    static FormatStyle valueOf(int value)
    {
        return (FormatStyle)EnumManager.valueOf(FormatStyle.class, value);
    }
}
