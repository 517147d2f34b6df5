/*
 * Stand-in for calendar-setup.js of the date picker library that the view page links, written
 * from the view page's calls: Zapatec.Calendar.setup({inputField, firstDay, ifFormat, button}),
 * with showsTime, timeInterval and timeFormat for a date and time cell, makes the button (an
 * element id, as is the field) open the month view of Calendar.js for the field.
 */
Zapatec.Calendar.setup = function(params)
{
  document.getElementById(params.button).onclick = function()
  {
    Zapatec.Calendar(params);
  };
};
