package com.fentanix.eforms.core.templatemodel.calculations.functions;

/**
 * A JavaScript function and its meta-data.
 */
public class JavaScriptFunction
{
    
    /**
     * The name of the function.
     */
    private String name;
    
    /**
     * The source for the function.
     */
    private String source;
    
    /**
     * If this function is a constant value.
     */
    private boolean constantValue;
    

    /**
     * The function dependencies.
     */
    private String[] dependencies;
    
    /**
     * Initializes a new JavaScriptFunction object with meta-data information.
     *
     * @param name The name of the function.
     * @param source The source of the function.
     * @param constantValue Whether or not the function body is a constant value (return) expression.
     * @param dependencies The functions dependencies.
     */
    public JavaScriptFunction(String name, String source, boolean constantValue, String[] dependencies)
    {
        // Values are stored as given and the dependencies array is not copied. The name and source
        // cannot be null or empty when loaded by JavaScriptFunctionSet.
        this.name = name;
        this.source = source;
        this.constantValue = constantValue;
        this.dependencies = dependencies;
    }
    
    /**
     * Gets the name of the function.
     *
     * @return The function name.
     */
    public String getName()
    {
        return name;
    }
    
    /** 
     * Gets the source of the function.
     * 
     * @return The function source.
     */
    public String getSource()
    {
        return source;
    }
    
    
    /**
     * Gets the function dependencies.
     * @return The function dependencies.
     */
    public String[] getDependencies()
    {
        // This is null when the definition lists no dependencies. When loaded by
        // JavaScriptFunctionSet, each listed name is non-empty.
        return dependencies;
    }
    
    
    /**
     * Gets whether the function is a constant value (return) expression.
     * 
     * @return Whether it is a constant value expression or not.
     */
    public boolean isConstantValue()
    {
        return constantValue;
    }
    
}
