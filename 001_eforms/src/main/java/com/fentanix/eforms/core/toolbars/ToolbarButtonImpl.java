/*
 * Holds the settings of one clickable toolbar button and renders them as a JavaScript constructor
 * call. The setters only store values. Nothing is converted until toJavaScript, which passes each
 * field through JSWriter and puts the name from ToolbarItemImpl first. The command is written as a
 * lookup expression on the command manager rather than as a plain string literal.
 */
package com.fentanix.eforms.core.toolbars;

import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;
import com.fentanix.eforms.core.utilities.StringBuilder;

public class ToolbarButtonImpl extends ToolbarItemImpl
{
    //private fields
    private String label = null;
    private String toolTip = null;
    private String enabledIconUrl = null;
    private String disabledIconUrl = null;
    /**
     * May stay null, in which case toJavaScript writes the no-argument JSWriter output in the
     * command slot instead of a lookup.
     */
    private String commandName = null;
    /**
     * Starts true, so a button renders as enabled unless setEnabled(false) is called.
     */
    private boolean enabled = true;

    //constructors
    public ToolbarButtonImpl(String name)
    {
        super(name);
    }

    public ToolbarButtonImpl(String name, boolean builtIn)
    {
        super(name, builtIn);
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public void setToolTip(String toolTip)
    {
        this.toolTip = toolTip;
    }

    public String getEnabledIconUrl()
    {
        return enabledIconUrl;
    }

    public void setEnabledIconUrl(String enabledIconUrl)
    {
        this.enabledIconUrl = enabledIconUrl;
    }

    public String getDisabledIconUrl()
    {
        return disabledIconUrl;
    }

    public void setDisabledIconUrl(String disabledIconUrl)
    {
        this.disabledIconUrl = disabledIconUrl;
    }

    public String getCommandName()
    {
        return commandName;
    }

    public void setCommandName(String commandName)
    {
        this.commandName = commandName;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String toJavaScript()
    {
        StringBuilder sb = new StringBuilder();
        // The arguments are positional: reordering these appends changes which value lands in
        // which slot of the generated call.
        sb.append("new $.$ToolbarButton(");
        // The base class supplies the name as a JavaScript literal, so it is always the first
        // argument.
        sb.append(super.toJavaScript() + ",");
        sb.append(JSWriter.toJavaScript(label) + ",");
        sb.append(JSWriter.toJavaScript(toolTip) + ",");
        sb.append(JSWriter.toJavaScript(enabledIconUrl) + ",");
        sb.append(JSWriter.toJavaScript(disabledIconUrl) + ",");
        // With commandName "save", the template's {0} is replaced by JSWriter's literal for
        // "save", giving $.$frmProxy.commandMgr.$find(...) around that literal.
        String jsRef = (commandName != null ? DotNetStringFormat.format("$.$frmProxy.commandMgr.$find({0})", JSWriter.toJavaScript(commandName)) : JSWriter.toJavaScript());
        sb.append(jsRef + ",");
        sb.append(JSWriter.toJavaScript(enabled));
        sb.append(")");
        return sb.toString();
    }
}
