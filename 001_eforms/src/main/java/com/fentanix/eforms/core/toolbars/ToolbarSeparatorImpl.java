/*
 * Renders a toolbar separator as a JavaScript constructor call whose only argument is the name.
 */
package com.fentanix.eforms.core.toolbars;

import com.fentanix.eforms.core.utilities.StringBuilder;

public class ToolbarSeparatorImpl extends ToolbarItemImpl
{
    public ToolbarSeparatorImpl(String name)
    {
        super(name);
    }

    public ToolbarSeparatorImpl(String name, boolean builtIn)
    {
        super(name, builtIn);
    }

    public String toJavaScript()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("new $.$ToolbarSeparator(");
        // The separator carries no settings beyond the name inherited from ToolbarItemImpl.
        sb.append(super.toJavaScript());
        sb.append(")");
        return sb.toString();
    }
}
