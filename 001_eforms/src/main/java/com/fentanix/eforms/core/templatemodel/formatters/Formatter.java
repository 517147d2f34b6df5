package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;

/**
 * Base class for value formatters.
 * Formatters are used to convert between a value and presentation formatted string.
 * The method format will take a value and convert it to a String object using
 * the format.  The method parse takes a String and converts back to the corresponding
 * value object. The method toJavaScript should return the JavaScript construction statement to
 * create a corresponding formatter.
 */
public abstract class Formatter extends TemplateObject
{
    /** Gets the FormatType for the formatter subclass */
    public FormatType getFormatType()
    {
        return formatType;
    }

    /** Gets the ValueType of value output by parse or input to format */
    public ValueType getValueType()
    {
        return valueType;
    }
    
    /** Creates the Java Script equivalent of this object. */
    public abstract String toJavaScript();

    /** 
     * Converts the value to a formatted string 
     */
    public abstract ValueImpl format( ValueImpl in );
    
    /**
     *  Converts a string value to a datatype value
     */
    public abstract ValueImpl parse( ValueImpl in );
    
    /**
     * Validates the input to the class and returns the default if the input is null or empty.
     * Otherwise returns the input. 
     */
    protected String assertDefault( String prop, String defaultProp)
    {
       // A null or empty property is treated the same and replaced by the default.
       if (prop == null) 
           return defaultProp;
       else if (prop.length() == 0)
           return defaultProp;      

       return prop;
    }

    /**
     * Set once by the constructor; subclasses pass their own types, e.g. DateTimeFormatter uses
     * DateTime for both.
     */
    protected FormatType formatType;
    protected ValueType valueType;

    public Formatter(FormatType formatType, ValueType valueType)
    {
        this.formatType = formatType;
        this.valueType = valueType;
    }
}
