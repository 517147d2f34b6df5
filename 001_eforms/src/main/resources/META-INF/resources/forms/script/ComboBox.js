/*
 * ComboBox.js: drop-down buttons of the view page's cells. Choice-list cells get their list from
 * $.$FormProxy.$renderPage; the date cells' hover calls need no action.
 */
function $showDropDown(isMouseOver, elementId, offsetWidth, isDate)
{
}
