/*
 * Base type for toolbar entries, holding the name and a built-in flag. Its toJavaScript writes
 * only the name literal, which subclasses place as the first constructor argument.
 */
package com.fentanix.eforms.core.toolbars;

import com.fentanix.eforms.core.js.JSWriter;

public abstract class ToolbarItemImpl
{
    //private fields
    private String name;
    private boolean builtIn;

    //constructors
    public ToolbarItemImpl(String name)
    {
        this(name, false);
    }

    public ToolbarItemImpl(String name, boolean builtIn)
    {
        this.name = name;
        this.builtIn = builtIn;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isBuiltIn()
    {
        return this.builtIn;
    }

    public String toJavaScript()
    {
        // Subclasses call this through super to get the name argument.
        return JSWriter.toJavaScript(this.name);
    }
}
