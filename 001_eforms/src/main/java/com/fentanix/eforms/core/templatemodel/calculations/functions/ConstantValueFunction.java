package com.fentanix.eforms.core.templatemodel.calculations.functions;

import com.fentanix.eforms.core.datamodel.ValueImpl;

/**
 * Determines the base class for functions that are expressed as JavaScript
 * starting with the phrase "return".
 */
public abstract class ConstantValueFunction extends Function
{

    /**
     * The constant value of the function.
     */
    private ValueImpl constantValue;
    
    /**
     * Constructs a new ConstantValueFunction with no parameters.
     * 
     * @param constantValue The constant value of the function.
     */
    public ConstantValueFunction(ValueImpl constantValue)
    {
        // A constant-value function takes no parameters, so the parameter count is always 0.
        super(0);

        // Remember the constant value.
        this.constantValue = constantValue;
    }

 
    /**
     * Gets the constant value of the function.
     * 
     * @return The constant value of the function.
     */
    public ValueImpl getConstantValue()
    {
        // Returns the value given at construction. It is null if null was passed.
        return constantValue;
    }

}
