/*
 * A bean that stores how a cell's number is shown: whether decimals are used and how many places,
 * comma flags for the left and right sides, leading and trailing characters, and left and right
 * token strings with their counts. The methods only store and return values. Nothing checks that a
 * token count agrees with its token string or that the decimal places fit the decimal flag.
 */
package com.fentanix.eforms.core.templatemodel;

/**
 * This class holds the number format settings of a cell.
 */
public class CellNumberFormat
{
    public void setUsesDecimal(boolean usesDecimal)
    {
        this.usesDecimal = usesDecimal;
    }


    /**
     * The boolean getters use the get prefix, not is, so JavaBeans introspection reports the
     * properties as usesDecimal, leftComma and rightComma.
     */
    public boolean getUsesDecimal()
    {
        return usesDecimal;
    }


    public boolean getLeftComma()
    {
        return leftComma;
    }


    public void setLeftComma(boolean leftComma)
    {
        this.leftComma = leftComma;
    }


    public boolean getRightComma()
    {
        return rightComma;
    }


    public void setRightComma(boolean rightComma)
    {
        this.rightComma = rightComma;
    }


    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }


    public void setDecimalPlaces(int decimalPlaces)
    {
        this.decimalPlaces = decimalPlaces;
    }


    public String getLeadingChars()
    {
        return leadingChars;
    }


    public void setLeadingChars(String leadingChars)
    {
        this.leadingChars = leadingChars;
    }


    public String getTrailingChars()
    {
        return trailingChars;
    }


    public void setTrailingChars(String trailingChars)
    {
        this.trailingChars = trailingChars;
    }


    public int getNumLeftTokens()
    {
        return numLeftTokens;
    }


    public void setNumLeftTokens(int numLeftTokens)
    {
        this.numLeftTokens = numLeftTokens;
    }


    public String getLeftTokens()
    {
        return leftTokens;
    }


    public void setLeftTokens(String leftTokens)
    {
        this.leftTokens = leftTokens;
    }


    public int getNumRightTokens()
    {
        return numRightTokens;
    }


    public void setNumRightTokens(int numRightTokens)
    {
        this.numRightTokens = numRightTokens;
    }


    public String getRightTokens()
    {
        return rightTokens;
    }


    public void setRightTokens(String rightTokens)
    {
        this.rightTokens = rightTokens;
    }


    /**
     * Defaults describe a plain integer: no decimals, zero places, no commas, empty strings and
     * zero token counts.
     */
    private boolean usesDecimal = false;
    private boolean leftComma = false;
    private boolean rightComma = false;
    private String leadingChars = "";
    private String trailingChars = "";
    private String leftTokens = "";
    private String rightTokens = "";
    private int decimalPlaces = 0;
    private int numLeftTokens = 0;
    private int numRightTokens = 0;

}
