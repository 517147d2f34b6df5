/*
 * PageUtil.js: key handling of the view page (the page in the form page's "view" frame). A page
 * without cells gets a hidden element whose key presses come here; they need no action.
 */
function $noCellKeyHandler(event)
{
}
