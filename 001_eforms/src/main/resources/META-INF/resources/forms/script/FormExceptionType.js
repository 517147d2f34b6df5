/*
 * FormExceptionType.js: the names of the server's FormExceptionType constants.
 */
var FormExceptionType = {};

(function(names)
{
  for (var i = 0; i < names.length; i++)
    FormExceptionType[names[i]] = names[i];
})(('ChainedException InternalError InvalidArgument InvalidRequestParameter QueryError CacheError ' +
  'ConfigurationError InitializationError HttpError SqlError IOError XmlError SigningError DataError ' +
  'InvalidCast CheckCalculationError CheckCalculationWarning EntryTypeRequired EntryTypeRecommended ' +
  'ValidationCellError ReflectionError').split(' '));
