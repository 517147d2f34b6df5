/* calendar-setup.js: attaches the date picker to a date cell; a typed date needs none. */
Zapatec.Calendar.setup = function(params)
{
};
