package com.fentanix.eforms.core.templatemodel.calculations.functions;

/**
 * Determines the base class for all functions.
 */
public abstract class Function
{
    /**
     * The name of the function.
     */
    protected String name;
    
    /**
     * The number of expected parameters.
     */
    protected int parameterCount;
    
    /**
     * The number of fixed parameters of the function.
     */
    protected int fixedParameterCount = 0;

    /**
     * Whether the entire result from an expression is passed to this function at once rather than
     * being unwound into individual values.
     */
    protected boolean defaultAtOnce = false;

    /**
     * Per-parameter flags telling which parameters are passed at once rather than unwound.
     */
    protected boolean[] defaultParametersAtOnce = null;

    /**
     * A flag to indicate on usage first parameter is referenced instead of parse from JavaScript. 
     */
    protected boolean ref0 = false;
    
    /**
     * A flag to indicate on usage second parameter is referenced instead of parse from JavaScript.
     */
    protected boolean ref1 = false;


    /**
     * Constructs a new Function, naming it after the part of its class name following "$".
     * 
     * @param parameterCount The number of expected parameters.
     */
    public Function(int parameterCount)
    {
        String fname = this.getClass().getName();
        // For example, a nested class named Functions$Sum gets the name "Sum". A class name with
        // no "$" gives indexOf -1, so the whole qualified class name becomes the name.
        this.name = fname.substring(fname.indexOf("$") + 1);
        
        this.parameterCount = parameterCount;
    }

 
    /**
     * Gets the name of the function.
     * 
     * @return The name of the function.
     */
    public String getName()
    {
        return name;
    }
    
    
    /**
     * Gets the parameter count.
     * 
     * @return The parameter count.
     */
    public int getParameterCount()
    {
        return parameterCount;
    }

    
    /**
     * Gets the fixed parameter count.
     * 
     * @return The fixed parameter count.
     */
    public int getFixedParameterCount()
    {
        return fixedParameterCount;
    }

    
    /**
     * Should the entire result from an expression be passed to this function as an array, or should the
     * expression be unwound into individual values?
     * 
     * @return Whether the expression should be treated as a unit rather then unwound
     */
    public boolean isDefaultAtOnce()
    {
        return defaultAtOnce;
    }
    
    
    /**
     * Which parameters should be unwound?
     * 
     * @return An array of booleans to indicate what should be unwound.
     */
    public boolean[] getDefaultParametersAtOnce()
    {
        // This is null unless a subclass sets per-parameter flags. The field's own array is
        // returned, so changes made by a caller affect this function.
        return defaultParametersAtOnce;
    }
    
    
    /**
     * Should the first parameter always be an object reference?
     * 
     * @return True if parameter should always be a reference else false.
     */
    public boolean isRef0()
    {
        // This defaults to false. Subclasses set it to make the first parameter a reference.
        return ref0;
    }

    
    /**
     * Should the second parameter always be an object reference?
     * 
     * @return True if parameter should always be a reference else false.
     */
    public boolean isRef1()
    {
        return ref1;
    }

}
