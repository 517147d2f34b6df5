package com.fentanix.eforms.core.templatemodel.calculations.functions;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.FormPropertyType;

/**
 * Gets the value for a requested form property. 
 */
public abstract class FormPropertyFunction extends StandardFunction 
{
    /**
     * The requested form property.
     */
    FormPropertyType formPropertyType;
    
    /**
     * Constructs a new FormPropertyFunction instance.
     *
     * @param formPropertyTypeIn The type of form property required by the function.
     */
    public FormPropertyFunction(FormPropertyType formPropertyTypeIn)
    {
        // A form property is read without parameters, so the parameter count is 0.
        super(0);
        
        // Remember the form property type.
        formPropertyType = formPropertyTypeIn;
    }
    
    /**
     * Gets the form property type.
     * 
     * @return The form property type.
     */
    public FormPropertyType getFormPropertyType()
    {
        return formPropertyType;
    }

    /**
     * Gets the requested form property.
     * 
     * @param form The form in context.
     * @param parameters Parameters to be passed to the function.
     * @return The value of the form property.
     */
    public ValueImpl call(FormImpl form, ValueImpl[] parameters) 
    {
        // The parameters array is ignored. The result comes from the form's property of the stored
        // type, so form must not be null.
        return form.getFormProperty(formPropertyType).getValue();
    }
}
