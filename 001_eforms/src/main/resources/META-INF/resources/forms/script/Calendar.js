/*
 * Calendar.js: the date picker of the view page's date cells. The page stores its localized
 * names and texts on Zapatec.Calendar; dates are typed into the cell.
 */
var Zapatec = {Calendar: {}};
