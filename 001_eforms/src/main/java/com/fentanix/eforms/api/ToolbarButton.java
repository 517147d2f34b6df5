package com.fentanix.eforms.api;

import com.fentanix.eforms.core.toolbars.ToolbarButtonImpl;

/**
 * A button that may appear on a toolbar.
 */
public class ToolbarButton extends ToolbarItem {

	/**
	 * Constructs a new toolbar button object.
	 * @param name The name of the toolbar button.
	 */
    public ToolbarButton(String name) {
    	// Both constructors pass a ToolbarButtonImpl, which is what the casts in this class rely
    	// on.
    	super(new ToolbarButtonImpl(name));
    }

    ToolbarButton(ToolbarButtonImpl toolbarButton) {
    	// Package-private, so the only buttons created from outside this package get a fresh impl.
    	super(toolbarButton);
    }

    ToolbarButtonImpl getToolbarButton() {
        // Returns the same impl as getToolbarItem, cast to ToolbarButtonImpl.
        return (ToolbarButtonImpl) this.getToolbarItem();
    }

    /**
     * Gets the text to show on a button if the button style
     * includes text.
     * @return The label.
     */
    public String getLabel() {
        // The label is only shown when the button style includes text.
        return ((ToolbarButtonImpl) toolbarItem).getLabel();
    }

    /**
     * Sets the text to show on a button if the button style
     * includes text.
     * @param value The label.
     */
    public void setLabel(String value) {
        // Built-in buttons throw FormException here and keep their label.
        assertCustom();
        ((ToolbarButtonImpl) toolbarItem).setLabel(value);
    }

    /**
     * Gets the tool tip to show when the user mouses over a button
     * if the button style includes an icon.
     *
     * @return The tool tip text.
     */
    public String getToolTip() {
		// The tool tip is only used when the button style includes an icon.
		return ((ToolbarButtonImpl) toolbarItem).getToolTip();
    }

    /**
     * Sets the tool tip to show when the user mouses over a button
     * if the button style includes an icon.
     *
     * @param value The tool tip text.
     */
    public void setToolTip(String value) {
        // Built-in buttons throw before the tool tip changes.
        assertCustom();
        ((ToolbarButtonImpl) toolbarItem).setToolTip(value);
    }

    /**
     * Gets the url of the icon to show for a button if the button style
     * includes an icon and the button is not disabled.
     *
     * @return The URL of the enabled icon.
     */
    public String getEnabledIconUrl() {
        // Used only when the style includes an icon and the button is enabled.
        return ((ToolbarButtonImpl) toolbarItem).getEnabledIconUrl();
    }

    /**
     * Sets the url of the icon to show for a button if the button style
     * includes an icon and the button is not disabled.
     *
     * @param value The url of the icon to show when the button is enabled.
     */
    public void setEnabledIconUrl(String value) {
        // Built-in buttons throw before the icon URL changes.
        assertCustom();
        ((ToolbarButtonImpl) toolbarItem).setEnabledIconUrl(value);
    }

    /**
     * Gets the url of the icon to show for a button if the button style
     * includes an icon and the button is disabled.
     *
     * @return The url of the icon to show when the button is disabled.
     */
    public String getDisabledIconUrl() {
        // Used only when the style includes an icon and the button is disabled.
        return ((ToolbarButtonImpl) toolbarItem).getDisabledIconUrl();
    }

    /**
     * Sets the url of the icon to show for a button if the button style
     * includes an icon and the button is disabled.
     *
     * @param value The url of the icon to show when the button is disabled.
     */
    public void setDisabledIconUrl(String value) {
        // Built-in buttons throw before the disabled icon URL changes.
        assertCustom();
        ((ToolbarButtonImpl) toolbarItem).setDisabledIconUrl(value);
    }

    /**
     * Gets the command name to execute when a button is clicked.
     *
     * @return The name of the command associated with the button.
     */
    public String getCommandName() {
        // Only the command name is stored; it is resolved to a command elsewhere.
        return ((ToolbarButtonImpl) toolbarItem).getCommandName();
    }

    /**
     * Sets the command name to execute when a button is clicked.
     *
     * @param value The name of the command associated with the button.
     */
    public void setCommandName(String value) {
        // Built-in buttons throw before the command changes.
        assertCustom();
        ((ToolbarButtonImpl) toolbarItem).setCommandName(value);
    }

    /**
     * Gets whether the button should appear enabled.
     *
     * @return true if it should appear enabled.
     */
    public boolean isEnabled() {
        // Reports only how the button should look; whether the command runs is not decided here.
        return ((ToolbarButtonImpl) toolbarItem).isEnabled();
    }

    /**
     * Sets whether the button should appear enabled.
     *
     * @param value true if it should appear enabled.
     */
    public void setEnabled(boolean value) {
        ((ToolbarButtonImpl) toolbarItem).setEnabled(value);
    }
}
