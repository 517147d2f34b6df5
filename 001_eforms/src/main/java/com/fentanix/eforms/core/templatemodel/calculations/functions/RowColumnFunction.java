package com.fentanix.eforms.core.templatemodel.calculations.functions;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;

/**
 * Base class for functions that are called in the context of a row.
 */
public abstract class RowColumnFunction extends Function 
{
    /**
     * Constructs a new RowColumnFunction.
     * 
     * @param parameterCount The number of expected parameters for the function.
     */
    public RowColumnFunction(int parameterCount)
    {
        // Unlike StandardFunction, a call here also receives the row id and the null-dropping
        // flag.
        super(parameterCount);
    }   

    
    /**
     * Executes the function.
     * 
     * @param form The form in context.
     * @param parameters Parameters to pass to the function.
     * @param universalRowId System generated unique id for the row.
     * @param dropOnNull Whether the function should be dropped when it encounters nulls in an array.
     * 
     * @return The value of the function.
     */
    public abstract ValueImpl call(FormImpl form, ValueImpl[] parameters, int universalRowId, boolean dropOnNull);
}
