package com.fentanix.eforms.core.templatemodel.calculations.functions;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;

/**
 * Standard functions are functions that are implemented in a separate class for processing as opposed to being 
 * written in JavaScript.
 */
public abstract class StandardFunction extends Function 
{

    /**
     * Constructs a new StandardFunction.
     * 
     * @param parameterCount The number of expected parameters.
     */
    public StandardFunction(int parameterCount)
    {
        super(parameterCount);
    }   

    /**
     * Executes the function.
     * 
     * @param form
     *        The form in context.
     * @param parameters
     *        Parameters to pass to the function.
     *        
     * @return The value of the function.
     */
    public abstract ValueImpl call(FormImpl form, ValueImpl[] parameters);  
    
    
    /**
     * Returns whether all elements in the ValueImpl array are null.
     * 
     * @param values The array of values.
     * @return True if all values in the array are null, false otherwise.
     */
    protected boolean isAllNull(ValueImpl[] values)
    {
        // An empty array returns true. Each element must be a non-null reference.
        for (int valueIndex = 0; valueIndex < values.length; valueIndex++)
        {
            if (!values[valueIndex].isNull())
            {
                return false;
            }
        }
        
        return true;
    }
    
    
    /**
     * Returns whether any element in the ValueImpl array is null.
     * 
     * @param values The array of values.
     * @return True if any value in the array is null, false otherwise.
     */
    protected boolean isAnyNull(ValueImpl[] values)
    {
        // An empty array returns false. Each element must be a non-null reference.
        for (int valueIndex = 0; valueIndex < values.length; valueIndex++)
        {
            if (values[valueIndex].isNull())
            {
            	return true;
            }
        }        
        return false;
    }
    
    
    /**
     * Flattens an array of values that potentially contain arrays to a single array containing all the leaves.
     * 
     * @param parameters Parameters to pass to the function.
     * @param dropNulls Whether or not to drop null values.
     * @param preserveMerge Passed on to the resulting array value.
     * @return The value of the function.
     */
    protected ValueImpl createSubArray(ValueImpl[] parameters, boolean dropNulls, boolean preserveMerge)    
    {
        // Create an array to hold the parameters that are present.  
        ArrayList resultsList = new ArrayList();
        
        // Iterate the values and merge. 
        for (int parameterIndex = 0; parameterIndex < parameters.length; parameterIndex++)
        {
            // Get the current parameter.
            ValueImpl parameter = parameters[parameterIndex];

            // Only one level is flattened, so elements of a nested array are added as they are. A
            // non-array null parameter is kept unless dropNulls is set, even when it comes last.
            if (parameter.isArray())
            {                
                // Remove trailing nulls.
                ValueImpl[] parameterValues = parameter.asArray();
                // Trailing nulls of an array are always removed, even when dropNulls is false.
                // Earlier nulls are removed only with dropNulls. For example, [1, null, 2, null]
                // with dropNulls false gives 1, null, 2.
                int lastNonNull = -1;
                for (int arrayValueIndex = parameterValues.length - 1; arrayValueIndex >= 0; arrayValueIndex--) 
                {
                    if (!parameterValues[arrayValueIndex].isNull())
                    {
                        lastNonNull = arrayValueIndex;
                        break;
                    }
                }

                // Append array values to result set while dropping nulls.
                for (int arrayValueIndex = 0; arrayValueIndex <= lastNonNull; arrayValueIndex++)
                {
                    if (!dropNulls || !parameterValues[arrayValueIndex].isNull())
                    {
                        resultsList.add(parameterValues[arrayValueIndex]);    
                    }
                }
            }
            else if (!dropNulls || !parameters[parameterIndex].isNull())
            {
                // Add the parameter to the list of parameter values.
                resultsList.add(parameters[parameterIndex]);
            }
        }
        
        // Create value with non-null values.
        ValueImpl result;
        // If nothing remains, such as when every parameter is null and dropNulls is set, the
        // result is a null value.
        if (resultsList.size() > 0)
        {
            result = new ValueImpl((ValueImpl[])(resultsList.toArray(new ValueImpl[resultsList.size()])), preserveMerge);
        }
        else
        {
            // Consider an empty array to be NULL.
            result = new ValueImpl();
        }
        
        return result;
    }
    
    
    
    /**
     * Coerces a string to title case.
     * 
     * @param source The source string.
     * @param alpha The characters that may start a word.
     * @param sep The characters checked to end a word.
     * @param allNotFirst Whether a word ends on a character found in sep (true) or not found in it (false).
     * @return The coerced string.
     */
    protected String applyTitleCase(String source, String alpha, String sep, boolean allNotFirst)
    {
        // Every character is lower-cased. A character found in alpha starts a word and is
        // upper-cased. Later characters stay lower case until the end test in sep fires. For
        // example, "hELLO world" with alpha holding the letters, sep " " and allNotFirst true
        // gives "Hello World".
        boolean makeCapital;
        String modifiedString = "";
        char[] sourceChars = source.toCharArray();
        int currentChar = 0;
        char modifiedChar;
        
        makeCapital = false;
        for (currentChar = 0; currentChar < sourceChars.length; currentChar++)
        {
            modifiedChar = Character.toLowerCase(sourceChars[currentChar]);
            
            if (makeCapital)
            {
                // Inside a word: keep lower case and watch for the end of the word.
                if ((sep.indexOf(modifiedChar) != -1) == allNotFirst)
                {
                    makeCapital = false;
                }
                // The character that ends a word is never capitalized itself, even if it is in
                // alpha.
                modifiedString += modifiedChar;
            }
            else
            {
                // Capitalize any potential first letter of a word.
                if (alpha.indexOf(modifiedChar) != -1)
                {
                    makeCapital = true;
                    modifiedChar = Character.toUpperCase(modifiedChar);
                }
                modifiedString += modifiedChar;
            }
        }    
        
        return modifiedString;
    }
    
    
    /**
     * Coerces a number to a string containing the spelled out equivalent.
     * 
     * @param form The form in context.
     * @param value The number to spell.
     * @param ordinal true if the number is an ordinal, else false if a cardinal.
     * @return The spelled out number.
     */
    protected String spell(FormImpl form, ValueImpl value, boolean ordinal)
    {
        // In these localized tables, units and unith hold the scale word for each digit position,
        // where index 0 is the last digit. The ones, tens and teens tables are indexed by digit
        // value. The tables ending in "th" hold the ordinal forms.
        String[] units = UserContext.getLocalization().getUnits();
        String[] unith = UserContext.getLocalization().getUnith();
        String[] ones = UserContext.getLocalization().getOnes();
        String[] oneth = UserContext.getLocalization().getOneth();
        String[] tens = UserContext.getLocalization().getTens();
        String[] tenth = UserContext.getLocalization().getTenth();
        String[] teens = UserContext.getLocalization().getTeens();
        String[] teenth = UserContext.getLocalization().getTeenths();

        // Test for null and blank first number.
        if (value.isNull())
        {
            // A null value spells as the empty string.
            return "";
        }
        
        // Test for zero first number.
        double number1 = value.asNumber();
        if (number1 == 0)
        {
            // Zero spells as ones[0], even when an ordinal is requested.
            return ones[0];
        }

        // Set up variables for spelling readers.
        int currentDigit;
        // Only the integer part is spelled, so 12.7 spells as 12. A nonzero value below 1,
        // including any negative value, yields no digits and returns the empty string.
        double workingNumber = Math.floor(number1);
        String resultString = "";  
        ArrayList digits = new ArrayList();
       
        // Put each digit of the number into the list, smallest digit first.
        while (workingNumber >= 1)
        {
            // The stored digits are not floored. For example, 305 stores 5, 0.5 and 3.05, and
            // flooring each one when it is read gives 5, 0 and 3.
            digits.add(new Double(workingNumber % 10));
            workingNumber /= 10;
        } 
        
        // Convert the list to an array.
        Double[] workingDigits = new Double[digits.size()];
        digits.toArray(workingDigits);
        
        // Translate digits to words starting from the most significant.
        boolean skipOnes = false;
        // digitIndex is also the position into units, so the tables need an entry for every digit
        // position of the number.
        for (int digitIndex = workingDigits.length - 1; digitIndex >= 0; digitIndex--)
        {                
            // Get the value of the current digit.
            currentDigit = (int)Math.floor(workingDigits[digitIndex]);
            // A nonzero digit in a "tens" position goes to the teen or tens branch below. Every
            // other digit spells as a ones word followed by its scale word.
            if (!units[digitIndex].equalsIgnoreCase("tens") || (currentDigit == 0))
            {
                // Process non-teen ordinal or cardinal numbers.
                if (currentDigit != 0 && !skipOnes)
                {
                    // Only the last digit takes the ordinal form. Larger positions stay cardinal.
                    if (ordinal && digitIndex == 0)
                    {
                        resultString += oneth[currentDigit] + " ";
                        if (unith[digitIndex].length() > 0)
                        {
                            resultString += unith[digitIndex] + " "; 
                        }
                    }
                    else
                    {
                        resultString += ones[currentDigit] + " ";                        
                        if (units[digitIndex].length() > 0)
                        {
                            resultString += units[digitIndex] + " ";
                        }
                    }
                    
                    // Handle special case where smaller digits will be missed due to a blank larger digit.
                    if (units[digitIndex].equalsIgnoreCase("hundred"))
                    {                               
						if (!units[digitIndex - 2].equals("") && (int)workingDigits[digitIndex - 1].doubleValue() == 0 && (int)workingDigits[digitIndex - 2].doubleValue() == 0)
                        {
                            if (ordinal && digitIndex == 0) 
                                resultString += unith[digitIndex - 2] + " ";
                            else 
                                resultString += units[digitIndex - 2] + " ";
                            digitIndex -= 2;
                        }
                    }
                }
            }
            else if (currentDigit == 1)
            {
                // A 1 in a tens position joins the next lower digit into one teen word, so 1
                // followed by 3 uses teens[3]. The ordinal form applies only within the last two
                // digits.
                if (ordinal && digitIndex <= 1)
                {
                    resultString += teenth[(int)workingDigits[digitIndex - 1].doubleValue()] + " ";
                }
                else
                {
                    resultString += teens[(int)workingDigits[digitIndex - 1].doubleValue()] + " ";
                }

                // This stops the lower digit, already part of the teen word, from being spelled
                // again as a ones word.
                skipOnes = true;

                if (units[digitIndex - 1] != "")
                {
                    if (ordinal && Math.floor(number1) % Math.pow(10, digitIndex - 1) == 0)
                    {
                        resultString += unith[digitIndex - 1] + " ";
                    }
                    else
                    {
                        resultString += units[digitIndex - 1] + " ";
                    }

                    // Adjust the counter to account for the larger unit.
                    digitIndex--;
                    if (workingDigits[digitIndex - 1].doubleValue() != 0)
                    {
                        skipOnes = false;
                    }
                }
            }
            else
            {
                // Process ordinal or cardinal tens.
                if (ordinal && digitIndex == 1 && workingDigits[0].doubleValue() == 0)
                    resultString += tenth[currentDigit] + " ";
                else
                    resultString += tens[currentDigit] + " ";

                if (!units[digitIndex - 1].equals("") && (int)workingDigits[digitIndex - 1].doubleValue() == 0)
                {
                    if (ordinal && digitIndex == 0)
                    {
                        resultString += unith[digitIndex - 1] + " ";
                    }
                    else
                    {
                        resultString += units[digitIndex - 1] + " ";
                    }

                    // Adjust the counter to account for the larger unit.
                    digitIndex--;
                    if (workingDigits[digitIndex - 1].doubleValue() != 0)
                    {
                        skipOnes = false;
                    }
                }
            }
        }
      
        // Remove spaces from the end of the resultString.
        if (resultString.length() > 0 && resultString.charAt(resultString.length() - 1) == ' ')
        {
            // Words are appended with a trailing space, so only the final space is removed.
            resultString = resultString.substring(0, resultString.length() - 1);
        }              
                            
        return resultString;        
    }
    
}
