/*
 * Dialog.js: the form's message boxes and dialog windows. The pages set the dialog settings (titles, labels, icons,
 * sizes) as properties of $.$Dialog before they use it.
 */
$.$Dialog = {};

// Shows an error: a FormException from a callback response or an error page, or any other thrown
// value.
$.$Dialog.$showException = function(e)
{
  alert((e && e.message) ? e.message : String(e));
};

// A dialog in a window of its own, of width by height pixels. The server's pages call it back:
// cmd=ffdlgscript (cmd=dlgscript in a modal dialog window) calls $render in the new window, which
// loads cmd=simpleDialog into a frame; that page calls $renderResponse, $renderSafari and
// $renderControls. html (a form and its buttons) goes into that frame; the server's answer to the
// form calls $handleServerResponse(...), which closes the window and hands its arguments to done,
// or $handleServerError(message).
$.$Dialog.Window = function(title, html, done)
{
  this.title = title;
  this.html = html;
  this.done = done;
  this.url = $.$Dialog.baseUrl + $.$Dialog.callbackPath + '&cmd=';
};

$.$Dialog.Window.prototype.$open = function(width, height)
{
  window.dialog = this;
  if (window.showModalDialog)
    window.showModalDialog(this.url + 'dlgscript', this, 'dialogWidth:' + width + 'px;dialogHeight:' + height + 'px');
  else
    window.open(this.url + 'ffdlgscript', '_blank', 'width=' + width + ',height=' + height + ',resizable=yes');
};

$.$Dialog.Window.prototype.$render = function()
{
  this.win.document.title = this.title;
  this.win.document.body.innerHTML = '<iframe src="' + this.url + 'simpleDialog" frameborder="0" style="width:100%;height:100%"></iframe>';
};

$.$Dialog.Window.prototype.$renderResponse = function()
{
  this.win.frames[0].document.body.innerHTML = this.html;
};

// The content carries its buttons.
$.$Dialog.Window.prototype.$renderSafari = $.$Dialog.Window.prototype.$renderControls = function()
{
};

$.$Dialog.Window.prototype.$handleServerResponse = function()
{
  this.win.close();
  this.done.apply(this, arguments);
};

// The message, then the content again.
$.$Dialog.Window.prototype.$handleServerError = function(message)
{
  this.win.alert(message);
  this.win.frames[0].location.replace(this.url + 'simpleDialog');
};
