/*
 * Fixed set of named failure categories attached to FormException. The constructor is private, so
 * only the 21 constants declared here exist. Each constant passes its name to the base class Enum,
 * which is the library's own class resolved from this package, because source code cannot extend
 * java.lang.Enum directly. Lookups by name or by number go through EnumManager with this class as
 * the key.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class FormExceptionType extends Enum
{
    public static final FormExceptionType ChainedException          = new FormExceptionType("ChainedException");
    public static final FormExceptionType InternalError             = new FormExceptionType("InternalError");
    public static final FormExceptionType InvalidArgument           = new FormExceptionType("InvalidArgument");
    public static final FormExceptionType InvalidRequestParameter   = new FormExceptionType("InvalidRequestParameter");
    public static final FormExceptionType QueryError                = new FormExceptionType("QueryError");
    public static final FormExceptionType CacheError                = new FormExceptionType("CacheError");
    public static final FormExceptionType ConfigurationError        = new FormExceptionType("ConfigurationError");
    public static final FormExceptionType InitializationError       = new FormExceptionType("InitializationError");
    public static final FormExceptionType HttpError                 = new FormExceptionType("HttpError");
    public static final FormExceptionType SqlError                  = new FormExceptionType("SqlError");
    public static final FormExceptionType IOError                   = new FormExceptionType("IOError");
    public static final FormExceptionType XmlError                  = new FormExceptionType("XmlError");
    public static final FormExceptionType SigningError              = new FormExceptionType("SigningError");
    public static final FormExceptionType DataError                 = new FormExceptionType("DataError");
    public static final FormExceptionType InvalidCast               = new FormExceptionType("InvalidCast");
    public static final FormExceptionType CheckCalculationError     = new FormExceptionType("CheckCalculationError");
    public static final FormExceptionType CheckCalculationWarning   = new FormExceptionType("CheckCalculationWarning");
    public static final FormExceptionType EntryTypeRequired         = new FormExceptionType("EntryTypeRequired");
    public static final FormExceptionType EntryTypeRecommended      = new FormExceptionType("EntryTypeRecommended");
    public static final FormExceptionType ValidationCellError       = new FormExceptionType("ValidationCellError");
    public static final FormExceptionType ReflectionError           = new FormExceptionType("ReflectionError");

    /**
     * Private, so no categories can be added outside this class.
     */
    private FormExceptionType(String name)
    {
        super(name);
    }

    /**
     * Public lookup by name, restricted to this type by passing FormExceptionType.class. The
     * result is cast, so it relies on EnumManager returning an instance of this class.
     */
    public static FormExceptionType valueOf(String name)
    {
        return (FormExceptionType)EnumManager.valueOf(FormExceptionType.class, name);
    }

    /**
     * Package-private numeric lookup; it uses the same EnumManager delegation and cast as the
     * name-based lookup.
     */
    static FormExceptionType valueOf(int value)
    {
        return (FormExceptionType)EnumManager.valueOf(FormExceptionType.class, value);
    }
}
