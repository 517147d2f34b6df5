package com.fentanix.eforms.core.templatemodel;

/**
 * This class is a representation of a script stored in the template. It only holds the script
 * properties; nothing is rendered for it.
 */
public class Script extends TemplateObject
{

    /**
     * Construct a new Script from a template.
     * @param template
     */
    public Script(TemplateObject template)
    {
        super(template);
    }

    /**
     * Get the name of this script.
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the name of this script.
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the language ID of this script.
     * 
     * @return
     */
    public String getLanguageID()
    {
        return languageID;
    }

    /**
     * Set the language ID of this script.
     * 
     * @param languageID
     */
    public void setLanguageID(String languageID)
    {
        this.languageID = languageID;
    }

    /**
     * Get the text of this script.
     * 
     * @return
     */
    public String getScriptText()
    {
        return scriptText;
    }

    /**
     * Set the text of this script.
     * 
     * @param scriptText
     */
    public void setScriptText(String scriptText)
    {
        this.scriptText = scriptText;
    }

    /**
     * Toggle the backward compatible flag of this script.
     * 
     * @param backwardCompatible
     */
    public void setBackwardCompatible(boolean backwardCompatible)
    {
        this.backwardCompatible = backwardCompatible;
    }

    /**
     * Toggle whether this script is shown in the menu.
     * 
     * @param showInMenu
     */
    public void setShowInMenu(boolean showInMenu)
    {
        this.showInMenu = showInMenu;
    }

    private String name = "";
    private String languageID = "";
    private String scriptText = "";
    private boolean backwardCompatible = false;
    private boolean showInMenu = false;
}
