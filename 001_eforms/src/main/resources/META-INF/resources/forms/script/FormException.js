/*
 * FormException.js: the error that the server's script responses throw
 * (throw new FormException(FormExceptionType.X, 'message', 'stack trace', contextData)) and that
 * its error pages show through $.$Dialog.$showException.
 */
function FormException(type, message, stackTrace, contextData)
{
  this.type = type;
  this.message = message;
  this.stackTrace = stackTrace;
  this.contextData = contextData;
}

FormException.prototype.toString = function()
{
  return this.type + ': ' + this.message;
};
