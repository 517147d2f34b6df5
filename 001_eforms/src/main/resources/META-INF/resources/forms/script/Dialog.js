/*
 * Dialog.js: the form's message boxes. The pages set the dialog settings (titles, labels, icons,
 * sizes) as properties of $.$Dialog before they use it.
 */
$.$Dialog = {};

// Shows an error: a FormException from a callback response or an error page, or any other thrown
// value.
$.$Dialog.$showException = function(e)
{
  alert((e && e.message) ? e.message : String(e));
};
