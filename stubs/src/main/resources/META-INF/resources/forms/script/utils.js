/*
 * Stand-in for utils.js of the date picker library that the view page links, written from the
 * view page's calls. Of this file the page uses only the library's name space, Zapatec, which
 * Calendar.js and calendar-setup.js fill.
 */
var Zapatec = {};
