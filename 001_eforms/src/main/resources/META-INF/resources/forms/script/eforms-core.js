/*
 * eforms-core.js: the browser side of the HTML form.
 *
 * The form page builds the form model with these objects: the values and data ($.$V..., $.$Data),
 * the formatters ($.$...Fmt), the form with its pages, cells, choice lists and buttons ($.$Form),
 * and the proxy that draws the page ($.$FormProxy) with its commands, toolbar and notification
 * bar. The view page, which the proxy loads into the "view" frame (cmd=view), registers its
 * fields through parent.$.$frm and calls parent.$.$frmProxy.$renderPage() when it has loaded.
 * Calculations run here, through the functions that the page carries ($.$frm.functions); queries,
 * the PDF, pictures, signatures and the heartbeat call the callback servlet.
 */

var EntryType = {Optional: 0, Recommended: 1, Required: 2};
var NotificationLevel = {Notice: 'Notice', Warning: 'Warning', Error: 'Error'};

// window.onerror: a script error is logged, not shown.
function $defaultHandler(message, url, line)
{
  if (window.console)
    window.console.log('eforms: ' + message + ' (' + url + ':' + line + ')');
  return true;
}


//------------------------------------------------------------------------------------------------
// Helpers

$.$pad = function(n, width)
{
  n = String(n);
  while (n.length < width)
    n = '0' + n;
  return n;
};

$.$trim = function(s)
{
  return (s == null) ? '' : String(s).replace(/^\s+|\s+$/g, '');
};

// "a {0} b {1}" with the arguments after the text.
$.$message = function(text)
{
  var args = arguments;
  return String(text).replace(/\{(\d)\}/g, function(m, i) { return args[+i + 1]; });
};

// Stores a constructor's arguments under the names given (separated by spaces).
$.$init = function(obj, names, args)
{
  names = names.split(' ');
  for (var i = 0; i < names.length; i++)
    obj[names[i]] = args[i];
};

$.$xml = function(s)
{
  return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
};


//------------------------------------------------------------------------------------------------
// Values: {t: type, v: value}; a column is an array of values.

$.$VNull = function() { return {t: 'Null', v: null}; };
$.$VString = function(s) { return {t: 'String', v: s}; };
$.$VNumber = function(n) { return {t: 'Number', v: n}; };
$.$VBoolean = function(b) { return {t: 'Boolean', v: b}; };
$.$VDate = function(d) { return {t: 'Date', v: d}; };
$.$VTime = function(d) { return {t: 'Time', v: d}; };
$.$VDateTime = function(d) { return {t: 'DateTime', v: d}; };
$.$VSignature = function(d) { return {t: 'Signature', v: d}; };
$.$VPicture = function(d) { return {t: 'Picture', v: d}; };

// Months are 1-based.
$.$DateDetail = function()
{
  $.$init(this, 'year month day', arguments);
};

$.$TimeDetail = function()
{
  $.$init(this, 'hours minutes seconds', arguments);
};

$.$DateTimeDetail = function()
{
  $.$init(this, 'year month day hours minutes seconds', arguments);
};

$.$isEmpty = function(v)
{
  return (v.t == 'Null') || ((v.t == 'String') && (v.v === ''));
};

// The canonical text of a value (core.datamodel.Canonicalizer), without the type code.
$.$canon = function(v)
{
  var d = v.v, p = $.$pad;
  if ((v.t == 'String') || (v.t == 'Number') || (v.t == 'Boolean'))
    return String(d);
  if (v.t == 'Date')
    return p(d.year, 4) + '-' + p(d.month, 2) + '-' + p(d.day, 2);
  if (v.t == 'Time')
    return p(d.hours, 2) + ':' + p(d.minutes, 2) + ':' + p(d.seconds, 2);
  if (v.t == 'DateTime')
    return $.$utc(new Date(d.year, d.month - 1, d.day, d.hours, d.minutes, d.seconds));
  if (v.t == 'Picture')
    return '<image>' + (d.contentType ? '<contentType>' + $.$xml(d.contentType) + '</contentType>' : '') +
      '<content>' + $.$pictureContent(d) + '</content></image>';
  if (v.t == 'Signature')
    return $.$signatureXml(d);
  return '';
};

// A Date as canonical date and time text, in UTC.
$.$utc = function(t)
{
  var p = $.$pad;
  return p(t.getUTCFullYear(), 4) + '-' + p(t.getUTCMonth() + 1, 2) + '-' + p(t.getUTCDate(), 2) + 'T' +
    p(t.getUTCHours(), 2) + ':' + p(t.getUTCMinutes(), 2) + ':' + p(t.getUTCSeconds(), 2) + 'Z';
};

// The typed canonical text that query parameters carry (ValueImpl.parseCanonical): "n:5".
$.$typed = function(v)
{
  v = $.$single(v);
  return ({Number: 'n', Boolean: 'b', Date: 'd', Time: 'm', DateTime: 'x', Signature: 's', Picture: 'p'}[v.t] || 't') + ':' + $.$canon(v);
};

// The first value of a column or list; a single value as it is.
$.$single = function(v)
{
  return (v instanceof Array) ? (v[0] || $.$VNull()) : v;
};

// Cell values by cell name; the value of a column cell is an array.
$.$Data = function()
{
  $.$init(this, 'names values', arguments);
};

$.$Data.prototype.$get = function(name)
{
  for (var i = 0; i < this.names.length; i++)
  {
    if (this.names[i].toLowerCase() == name.toLowerCase())
      return this.values[i];
  }
  return null;
};

// The operand stack of a calculation: $params(n) pops n values, in push order.
$.$Stack = function()
{
  this.items = [];
};

$.$Stack.prototype.$push = function(v) { this.items.push(v); };
$.$Stack.prototype.$pop = function() { return this.items.pop(); };
$.$Stack.prototype.$params = function(n) { return this.items.splice(this.items.length - n, n); };

// The user's number and date settings; the page adds fmtDate, fmtTime and the names.
$.$Locale = function()
{
  $.$init(this, 'dec grp decimals size cur', arguments);
};


//------------------------------------------------------------------------------------------------
// Formatters: $format(value) gives the text a cell shows, $parse(text) the value typed, or throws
// the formatter's message. t is the type of the values, model the form-data XML element.

$.$TextFmt = function()
{
  $.$init(this, 'caseOption returns max', arguments);
};

$.$TextFmt.prototype.t = 'String';
$.$TextFmt.prototype.model = 'string';

$.$TextFmt.prototype.$format = function(v)
{
  return $.$canon(v);
};

$.$TextFmt.prototype.$parse = function(text)
{
  var s = String(text), all = (this.caseOption == 'capAllWords');
  if (s === '')
    return $.$VNull();
  if ((this.returns == 'never') || (this.returns == 'false'))
    s = s.replace(/\r\n|\r|\n/g, ' ');
  if (all || (this.caseOption == 'capFirstWord'))
    s = s.replace(all ? /(^|\s)(\S)/g : /^(\s*)(\S)/, function(m, space, c) { return space + c.toUpperCase(); });
  if (this.max > 0)
    s = s.substring(0, this.max);
  return $.$VString(s);
};

// Character formats ("999-99-9999") and the Text formatter's messages: the text as typed.
$.$CharacterFmt = function()
{
  $.$init(this, 'format', arguments);
};

$.$CharacterFmt.prototype = new $.$TextFmt();

$.$NumberFmt = function(format, decimalType, showZero, showCurrency, autoDecimal)
{
  // The positive section: leading text, integer tokens, fraction tokens, trailing text. A digit
  // repeats the token before it ("0.#4" is "0.####").
  var s = (format && (format.toLowerCase() != 'general')) ? format.split(';')[0] : '',
    m = /^([^0#*,.]*)([0#*,]*)(\.[0#*,]*)?(.*)$/.exec(s.replace(/([0#*])([1-9])/g, function(a, token, n)
    {
      return new Array(+n + 1).join(token);
    }));
  this.lead = m[1];
  this.trail = m[4];
  this.group = (m[2].indexOf(',') >= 0);
  this.minInt = (m[2].match(/0/g) || []).length;
  this.dec = Math.min(m[3] ? m[3].replace(/[.,]/g, '').length : (s ? 0 : 9), 20);
  this.minDec = m[3] ? (m[3].match(/0/g) || []).length : 0;
  this.showZero = showZero;
  this.showCurrency = showCurrency;
  this.autoDecimal = autoDecimal;
};

$.$NumberFmt.prototype.t = 'Number';
$.$NumberFmt.prototype.model = 'number';

$.$NumberFmt.prototype.$format = function(v)
{
  var loc = $.$Locale.userLocale, n, parts, i, f, s;
  if ((v.t == 'Null') && !this.showZero)
    return '';
  n = (v.t == 'Null') ? 0 : Number(v.v);
  if ((v.t != 'Null') && (v.t != 'Number'))
    return $.$canon(v);
  parts = Math.abs(n).toFixed(this.dec).split('.');
  i = parts[0];
  f = parts[1] || '';
  while ((f.length > this.minDec) && (f.charAt(f.length - 1) == '0'))
    f = f.substring(0, f.length - 1);
  while (i.length < this.minInt)
    i = '0' + i;
  if (this.group)
    i = i.replace(new RegExp('\\B(?=(\\d{' + loc.size + '})+$)', 'g'), loc.grp);
  s = this.lead + i + (f ? loc.dec + f : '') + this.trail;
  if (this.showCurrency)
    s = ['$' + s, s + '$', '$ ' + s, s + ' $'][loc.cur] || s;
  return ((n < 0) ? '-' : '') + s;
};

$.$NumberFmt.prototype.$parse = function(text)
{
  var loc = $.$Locale.userLocale, s = $.$trim(text), negative, n;
  if (s === '')
    return $.$VNull();
  if (this.lead)
    s = s.split(this.lead).join('');
  if (this.trail)
    s = s.split(this.trail).join('');
  s = s.replace(/[\s$]/g, '').split(loc.grp).join('');
  negative = /^\(.*\)$/.test(s);
  s = (negative ? s.substring(1, s.length - 1) : s).split(loc.dec).join('.');
  if (!/^[-+]?(\d+\.?\d*|\.\d+)$/.test(s))
    throw $.$NumberFmt.NFmtError;
  n = Number(s);
  if (this.autoDecimal && (s.indexOf('.') < 0))
    n = n / Math.pow(10, this.dec);
  n = Number(n.toFixed(this.dec));
  return $.$VNumber(negative ? -n : n);
};

$.$dateTokens = /YYYY|YY|MONTH|Month|month|MON|Mon|mon|DAY|Day|day|DY|Dy|dy|0M|MM|0D|DD|BC|M|D/g;

$.$DateFmt = function()
{
  $.$init(this, 'format', arguments);
};

$.$DateFmt.prototype.t = 'Date';
$.$DateFmt.prototype.model = 'date';

// Formats a date or the date of a date and time.
$.$DateFmt.prototype.$format = function(v)
{
  var loc = $.$Locale.userLocale, p = $.$pad, d = v.v, weekDay, names;
  if ((v.t != 'Date') && (v.t != 'DateTime'))
    return $.$canon(v);
  weekDay = new Date(d.year, d.month - 1, d.day).getDay();
  names = {Month: loc.kMonthNames[d.month - 1], Mon: loc.kMonthAbbrev[d.month - 1], Day: loc.kDayNames[weekDay], Dy: loc.kDayAbbrev[weekDay]};
  return (this.format || loc.fmtDate).replace($.$dateTokens, function(k)
  {
    var name = names[k.charAt(0).toUpperCase() + k.substring(1).toLowerCase()];
    if (name)
      return (k == k.toUpperCase()) ? name.toUpperCase() : ((k == k.toLowerCase()) ? name.toLowerCase() : name);
    return {YYYY: p(d.year, 4), YY: p(d.year % 100, 2), '0M': p(d.month, 2), MM: p(d.month, 2), M: String(d.month),
      '0D': p(d.day, 2), DD: p(d.day, 2), D: String(d.day), BC: ''}[k];
  });
};

// Reads the day, month and year in the order of the format ("3/15/24", "2024-03-15", "15 Mar 2024").
$.$DateFmt.prototype.$parse = function(text)
{
  var loc = $.$Locale.userLocale, s = $.$trim(text), numbers = s.match(/\d+/g) || [], order = [], r = {}, i, d;
  if (s === '')
    return $.$VNull();
  if (/^\d{4}-\d\d?-\d\d?$/.test(s))
    order = ['y', 'm', 'd'];
  else
  {
    (this.format || loc.fmtDate).replace($.$dateTokens, function(k)
    {
      var part = /^Y/.test(k) ? 'y' : (/^(0?M|MM)$/.test(k) ? 'm' : (/^(0?D|DD)$/.test(k) ? 'd' : null));
      if (part)
        order.push(part);
      return k;
    });
  }
  for (i = 0; (i < order.length) && (i < numbers.length); i++)
    r[order[i]] = +numbers[i];
  for (i = 0; (r.m == null) && (i < 12); i++)
  {
    if (s.toLowerCase().indexOf(loc.kMonthAbbrev[i].toLowerCase()) >= 0)
      r.m = i + 1;
  }
  if (r.y == null)
    r.y = new Date().getFullYear();
  else if (r.y < 100)
    r.y += (r.y < 50) ? 2000 : 1900;
  d = new Date(r.y, r.m - 1, r.d);
  if (isNaN(d.getTime()) || (d.getMonth() != r.m - 1) || (d.getDate() != r.d))
    throw $.$DateFmt.FmtError;
  return $.$VDate(new $.$DateDetail(r.y, r.m, r.d));
};

$.$TimeFmt = function()
{
  $.$init(this, 'format', arguments);
};

$.$TimeFmt.prototype.t = 'Time';
$.$TimeFmt.prototype.model = 'time';

// Formats a time or the time of a date and time.
$.$TimeFmt.prototype.$format = function(v)
{
  var loc = $.$Locale.userLocale, p = $.$pad, d = v.v, h12;
  if ((v.t != 'Time') && (v.t != 'DateTime'))
    return $.$canon(v);
  h12 = (d.hours % 12) || 12;
  return (this.format || loc.fmtTime).replace(/Military|HH24|H24|HH|H|MM|M|SS|AM/g, function(k)
  {
    return {Military: p(d.hours, 2) + p(d.minutes, 2), HH24: p(d.hours, 2), H24: String(d.hours), HH: p(h12, 2),
      H: String(h12), MM: p(d.minutes, 2), M: String(d.minutes), SS: p(d.seconds, 2), AM: loc.kAMPM[(d.hours < 12) ? 0 : 1]}[k];
  });
};

// Reads hours, minutes and seconds ("9:05", "14:30:00", "1430", "2:30 PM").
$.$TimeFmt.prototype.$parse = function(text)
{
  var loc = $.$Locale.userLocale, s = $.$trim(text).toUpperCase(), numbers = s.match(/\d+/g) || [], h, m, sec,
    pm = (s.indexOf(loc.kAMPM[1].toUpperCase()) >= 0), am = (s.indexOf(loc.kAMPM[0].toUpperCase()) >= 0);
  if (s === '')
    return $.$VNull();
  if ((numbers.length == 1) && (numbers[0].length > 2))
    numbers = ((numbers[0].length % 2) ? '0' + numbers[0] : numbers[0]).match(/\d\d/g);
  h = +numbers[0];
  m = +(numbers[1] || 0);
  sec = +(numbers[2] || 0);
  if ((am || pm) && (h <= 12))
    h = (h % 12) + (pm ? 12 : 0);
  if ((numbers.length < 1) || (numbers.length > 3) || (h > 23) || (m > 59) || (sec > 59))
    throw $.$DateFmt.TimeFmtError;
  return $.$VTime(new $.$TimeDetail(h, m, sec));
};

$.$DateTimeFmt = function(dateFormat, timeFormat, useCurrentTime, hours, minutes, seconds)
{
  this.date = new $.$DateFmt(dateFormat);
  this.time = new $.$TimeFmt(timeFormat);
  this.useCurrentTime = useCurrentTime;
  this.defaultTime = new $.$TimeDetail(hours, minutes, seconds);
};

$.$DateTimeFmt.prototype.t = 'DateTime';
$.$DateTimeFmt.prototype.model = 'dateTime';

$.$DateTimeFmt.prototype.$format = function(v)
{
  return (v.t == 'DateTime') ? this.date.$format(v) + ' ' + this.time.$format(v) : $.$canon(v);
};

// The date, then from the first word with a ":" the time; without a time the default time.
$.$DateTimeFmt.prototype.$parse = function(text)
{
  var words = $.$trim(text).split(/\s+/), i = 0, d, t, now = new Date();
  while ((i < words.length) && (words[i].indexOf(':') < 0))
    i++;
  if (!(d = this.date.$parse(words.slice(0, i).join(' ')).v))
  {
    if (i < words.length)
      throw $.$DateFmt.FmtError;
    return $.$VNull();
  }
  t = (i < words.length) ? this.time.$parse(words.slice(i).join(' ')).v :
    (this.useCurrentTime ? new $.$TimeDetail(now.getHours(), now.getMinutes(), now.getSeconds()) : this.defaultTime);
  return $.$VDateTime(new $.$DateTimeDetail(d.year, d.month, d.day, t.hours, t.minutes, t.seconds));
};

$.$BooleanFmt = function()
{
  $.$init(this, 'displayType', arguments);
};

$.$BooleanFmt.prototype.t = 'Boolean';
$.$BooleanFmt.prototype.model = 'boolean';

$.$BooleanFmt.prototype.$format = function(v)
{
  var s = $.$String, names = {yesno: [s.Yes, s.No], onoff: [s.On, s.Off]}[this.displayType] || [s.True, s.False];
  return (v.t == 'Boolean') ? names[v.v ? 0 : 1] : $.$canon(v);
};

$.$BooleanFmt.prototype.$parse = function(text)
{
  var s = $.$trim(text).toLowerCase(), i;
  if (s === '')
    return $.$VNull();
  for (i = 0; i < 2; i++)
  {
    if ((s == this.$format($.$VBoolean(!i)).toLowerCase()) || ($.$String[i ? 'falseStrings' : 'trueStrings'].join(',') + ',').indexOf(s + ',') >= 0)
      return $.$VBoolean(!i);
  }
  throw $.$String.invalidBooleanCast;
};

// Pictures and signatures: their cells show no text.
$.$PictureFmt = function()
{
  $.$init(this, 'sizeAdjustment', arguments);
};

$.$PictureFmt.prototype.t = 'Picture';
$.$PictureFmt.prototype.model = 'binary type="image"';
$.$PictureFmt.prototype.$format = function(v) { return ''; };

$.$SignatureFmt = function()
{
  $.$init(this, 'serviceID serviceName showDate signAttachments signedCells', arguments);
};

$.$SignatureFmt.prototype.t = 'Signature';
$.$SignatureFmt.prototype.model = 'binary type="signature"';
$.$SignatureFmt.prototype.$format = $.$PictureFmt.prototype.$format;


//------------------------------------------------------------------------------------------------
// The form model

$.$Form = function()
{
  this.cells = [];
  this.cellList = [];
  this.cellsByName = {};
  this.choiceLists = {};
  this.buttons = {};
  this.pages = [];
  this.functions = {};
  this.proxies = [];
  this.proxiesById = {};
  this.buttonProxies = [];
  this.tableProxies = [];
};

$.$Cell = function()
{
};

$.$Cell.argumentNames = ['name', 'isColumn', 'displayName', 'index', 'pageName', 'tabOrder', 'subTabOrder',
  'visibleRowCount', 'cl', 'displayAsLabel', 'enabled', 'clStyle', 'clOtherValues', 'entryType', 'isCheckbox',
  'fmt', 'deps', 'calcAtOnce', 'calc', 'hasRowCalc', 'isConstantValue', 'check', 'tabCalc', 'lookup', 'autoInc'];

// A template cell gets 25 arguments (see $.$Cell.argumentNames); a data cell that the template
// lacks, only its name and isColumn. The value comes from $.$data.
$.$Form.prototype.$newCell = function()
{
  var c = new $.$Cell(), i, v;
  for (i = 0; i < arguments.length; i++)
    c[$.$Cell.argumentNames[i]] = arguments[i];
  c.fmt = c.fmt || new $.$TextFmt();
  v = $.$data ? $.$data.$get(c.name) : null;
  c.value = v ? v : (c.isColumn ? [] : $.$VNull());
  if (arguments.length > 2)
    this.cells[c.index] = c;
  this.cellList.push(c);
  this.cellsByName[c.name.toLowerCase()] = c;
  return c;
};

$.$Form.prototype.$newChoiceList = function(name, choices, calc)
{
  this.choiceLists[name.toLowerCase()] = {name: name, choices: choices, calc: calc};
};

$.$Form.prototype.$newButton = function(name, visible, commandName, hyperlinkCalc, cellCalc, text, toolTip)
{
  this.buttons[name] = {name: name, visible: visible, commandName: commandName, hyperlinkCalc: hyperlinkCalc,
    cellCalc: cellCalc, text: text, toolTip: toolTip};
};

// The cells' dependants come with each cell (argument deps), those of the form properties in
// tDeps; nothing is left to build.
$.$Form.prototype.$makeDepTrees = function()
{
};

$.$Form.prototype.$findPage = function(name)
{
  for (var i = 0; i < this.pages.length; i++)
  {
    if (this.pages[i].name == name)
      return this.pages[i];
  }
  return null;
};

$.$Form.prototype.$findCell = function(name)
{
  return this.cellsByName[String(name).toLowerCase()] || null;
};

$.$Form.prototype.$findChoiceList = function(name)
{
  return this.choiceLists[String(name).toLowerCase()] || null;
};

$.$Form.prototype.$handleFormClick = function(event)
{
};

// The value of a field, or of row (0-based) of a column.
$.$Form.prototype.$value = function(c, row)
{
  return c.isColumn ? (c.value[row] || $.$VNull()) : c.value;
};

$.$Form.prototype.$setValue = function(c, row, v)
{
  if (!c.isColumn)
    c.value = v;
  else
  {
    while (c.value.length < row)
      c.value.push($.$VNull());
    c.value[row] = v;
  }
};

// A calculation result as a value of the cell's type (null when it does not convert); a list, as
// its elements' text joined with commas.
$.$Form.prototype.$coerce = function(c, v)
{
  var texts = [], i;
  if (!v)
    return $.$VNull();
  for (i = 0; (v instanceof Array) && (i < v.length); i++)
    texts.push($.$canon(v[i]));
  if (v instanceof Array)
    v = $.$VString(texts.join(','));
  if ((v.t == 'Null') || (v.t == c.fmt.t) || !c.fmt.$parse)
    return v;
  try
  {
    return c.fmt.$parse($.$canon(v));
  }
  catch (e)
  {
    return $.$VNull();
  }
};

// Recalculates the cells that depend on c, and theirs in turn.
$.$Form.prototype.$recalc = function(c, depth)
{
  var deps = c.deps || [], i, d, n, r, all, result;
  depth = depth || 0;
  for (i = 0; (i < deps.length) && (depth < 32); i++)
  {
    d = this.cells[deps[i]];
    if (!d || !d.calc)
      continue;
    this.calcCell = d;
    n = d.isColumn ? Math.max(d.visibleRowCount, d.value.length) : 1;
    // A field calculates as row 0 (a column it names gives its first row), as on the server.
    all = (d.isColumn && !d.calcAtOnce) ? null : d.calc(d.isColumn ? -1 : 0);
    for (r = 0; r < n; r++)
    {
      result = all ? all : d.calc(r);
      if ((result instanceof Array) && d.isColumn)
        result = result[r];
      this.$setValue(d, r, this.$coerce(d, result));
    }
    this.$recalc(d, depth + 1);
  }
};

// Copies the values of a $.$Data into the cells (a single value of a column goes to row).
$.$Form.prototype.$merge = function(data, row)
{
  var i, c, v;
  for (i = 0; i < data.names.length; i++)
  {
    c = this.$findCell(data.names[i]);
    v = data.values[i];
    if (!c)
      continue;
    if (!c.isColumn)
      c.value = $.$single(v);
    else if (!(v instanceof Array) || ((v.length == 1) && (row >= 0)))
      this.$setValue(c, Math.max(row, 0), (v instanceof Array) ? v[0] : v);
    else
      c.value = v.slice(0);
    this.$recalc(c);
  }
};

// A required field without a value.
$.$Form.prototype.$missing = function()
{
  for (var i = 0; i < this.cells.length; i++)
  {
    if (this.cells[i] && !this.cells[i].isColumn && (this.cells[i].entryType == EntryType.Required) && $.$isEmpty(this.cells[i].value))
      return true;
  }
  return false;
};

// The form data XML (formData version 2) with canonical values (a picture as base64 content, a
// signature as its element); the columns of a table are the group "table{tab order}".
$.$Form.prototype.$toXml = function()
{
  var x = $.$xml, model = [], instance = [], tables = {}, names = [], i, j, r, c, cols, rows, row, any, v;
  var element = function(c, v)
  {
    if (v.t == 'Picture')
      return '<' + c.name + (v.v.contentType ? ' content-type="' + x(v.v.contentType) + '"' : '') + '>' +
        $.$pictureContent(v.v) + '</' + c.name + '>';
    return '<' + c.name + '>' + ((v.t == 'Signature') ? $.$canon(v) : x($.$canon(v))) + '</' + c.name + '>';
  };
  for (i = 0; i < this.cellList.length; i++)
  {
    c = this.cellList[i];
    if (!c.isColumn)
    {
      model.push('<' + c.fmt.model + ' name="' + x(c.name) + '"/>');
      instance.push(element(c, c.value));
    }
    else
    {
      r = 'table' + (c.tabOrder || '');
      if (!tables[r])
        names.push(r);
      (tables[r] = tables[r] || []).push(c);
    }
  }
  for (i = 0; i < names.length; i++)
  {
    cols = tables[names[i]];
    model.push('<group name="' + names[i] + '" maxOccurs="*">');
    for (j = 0, rows = 0; j < cols.length; j++)
    {
      model.push('<' + cols[j].fmt.model + ' name="' + x(cols[j].name) + '"/>');
      rows = Math.max(rows, cols[j].value.length);
    }
    model.push('</group>');
    for (r = 0; r < rows; r++)
    {
      for (j = 0, row = '', any = false; j < cols.length; j++)
      {
        v = this.$value(cols[j], r);
        any = any || (v.t != 'Null');
        row += element(cols[j], v);
      }
      if (any)
        instance.push('<' + names[i] + ' index="' + (r + 1) + '">' + row + '</' + names[i] + '>');
    }
  }
  return '<?xml version="1.0" encoding="UTF-8"?><formData version="2"><shana><template id="' + x(this.fTemplateID) +
    '" rev="' + x(this.fTemplateRev) + '" name="' + x(this.fTemplateName) + '"/></shana><model>' + model.join('') +
    '</model><instance index="1">' + instance.join('') + '</instance></formData>';
};

$.$Form.prototype.$renderPdf = function()
{
  $.$frmProxy.$pdf();
};

$.$Form.prototype.$doSubmitFromUI = function()
{
  $.$frmProxy.$query('Submit', null, -1);
};

$.$Page = function()
{
  $.$init(this, 'name label number tabVisible accessible printable description', arguments);
};


//------------------------------------------------------------------------------------------------
// The view page's calls (frm = parent.$.$frm)

$.$Form.prototype.$preparePage = function()
{
  this.proxies = [];
  this.proxiesById = {};
  this.buttonProxies = [];
  this.tableProxies = [];
};

// One field of the view page: the cell, its row (1-based here) and element id. See
// HtmlViewRendererImpl for the other arguments. In a table row is the row that the field stands
// for, visibleRow its place in the table (see $newTableProxy).
$.$Form.prototype.$newCellProxy = function(index, htmlIndex, row, checkbox, choiceListName, type, id, cssClass,
  tabOrder, x, y, width, height, z, fontSize, cellName, clusterID, helpText, titleText, entryType, vAlign, hAlign, bgColor)
{
  var p = {cell: this.cells[index], row: row - 1, visibleRow: row - 1, checkbox: !!checkbox, type: type, id: id, cluster: clusterID, bgColor: bgColor};
  this.proxies.push(p);
  this.proxiesById[id] = p;
};

// A table of the page, after its columns' fields: the columns share its tab order. A table shows
// visibleRowCount rows from its first shown row (first, 0-based); one with a scroll bar scrolls
// (FormImpl.setCurrentCell bounds the rows of the others) with its controls tp_{n}_up|_dn|_pup|
// _pdn|_ins|_del over the background blank{n}, n counting the page's tables. current is the row
// last focused, exitTableWhen (firstRowIsBlank 0, firstColumnIsBlank 1) says which rows are blank.
$.$Form.prototype.$newTableProxy = function(tabOrder, showScrollBar, showScrollBarAlways, exitTableWhen)
{
  var t = {index: this.tableProxies.length, showScrollBar: showScrollBar, showAlways: showScrollBarAlways,
    exitTableWhen: exitTableWhen, first: 0, current: 0, columns: [], proxies: []}, i, p;
  for (i = 0; i < this.proxies.length; i++)
  {
    p = this.proxies[i];
    if (p.cell.isColumn && (p.cell.tabOrder == tabOrder))
    {
      p.table = t;
      t.proxies.push(p);
      if (p.visibleRow == 0)
        t.columns.push(p.cell);
    }
  }
  this.tableProxies.push(t);
};

// The rows that a table's columns hold: up to the last row that is not blank.
$.$Form.prototype.$tableRows = function(t)
{
  var rows = 0, r, j, n = 0;
  for (j = 0; j < t.columns.length; j++)
    n = Math.max(n, t.columns[j].value.length);
  for (r = 0; r < n; r++)
  {
    for (j = 0; j < ((t.exitTableWhen == 1) ? 1 : t.columns.length); j++)
    {
      if (!$.$isEmpty(this.$value(t.columns[j], r)))
        rows = r + 1;
    }
  }
  return rows;
};

// Shows the table from a row: within the rows that its columns hold and one empty row after them.
$.$Form.prototype.$scrollTable = function(t, first)
{
  var i;
  t.first = Math.max(0, Math.min(first, this.$tableRows(t) + 1 - t.columns[0].visibleRowCount));
  for (i = 0; i < t.proxies.length; i++)
    t.proxies[i].row = t.first + t.proxies[i].visibleRow;
  $.$frmProxy.$showAll();
};

$.$Form.prototype.$newButtonProxy = function(name)
{
  this.buttonProxies.push(name);
};

$.$Form.prototype.$cellOnFocus = function(cellName, el, event, calendar, row)
{
  var p = this.proxiesById[el.id] || (calendar ? this.$controlProxy(el.id) : null), i, t;
  this.currentCell = cellName;
  this.currentRow = p ? p.row : 0;
  // A picture shows its buttons again.
  if (p && (p.type == 'p'))
    $.$frmProxy.$show(p);
  if (p && p.table)
    p.table.current = p.row;
  // A scroll bar that is not always shown shows while its table has the focus.
  for (i = 0; i < this.tableProxies.length; i++)
  {
    t = this.tableProxies[i];
    if (t.showScrollBar && !t.showAlways)
      $.$frmProxy.$showScrollBar(t, p && (p.table == t));
  }
};

$.$Form.prototype.$onCtlBlur = function(cellName, el, event)
{
  $.$frmProxy.$store(el);
};

// A template button runs its command or opens its hyperlink. Picture, signature and table
// scroll bar controls (pic_, sg_, tp_) are handled by $.$Form.controlHandlers[prefix].
$.$Form.controlHandlers = {};

$.$Form.prototype.$onCtlClick = function(id, event)
{
  var b = this.buttons[id], handler = $.$Form.controlHandlers[String(id).split('_')[0]];
  if (b)
  {
    if (b.cellCalc)
      b.cellCalc(-1);
    if (b.commandName)
      $.$frmProxy.$run($.$frmProxy.commandMgr.$find(b.commandName));
    else if (b.hyperlinkCalc)
      window.open($.$canon($.$single(b.hyperlinkCalc(-1))), '_blank');
  }
  else if (handler)
    handler.call(this, id, event);
};

// A table's scroll bar: up and down move it by a row, page up and down by the rows it shows; insert
// puts an empty row above the current row, delete removes that row, in the columns that are not
// calculated, and the cells that depend on the columns recalculate.
$.$Form.controlHandlers.tp = function(id, event)
{
  var parts = id.split('_'), t = this.tableProxies[parts[1]], rows = t.columns[0].visibleRowCount, i, c,
    move = {up: -1, dn: 1, pup: -rows, pdn: rows}[parts[2]];
  if (move)
    return this.$scrollTable(t, t.first + move);
  for (i = 0; i < t.columns.length; i++)
  {
    c = t.columns[i];
    if (!c.calc && (t.current < c.value.length))
    {
      if (parts[2] == 'ins')
        c.value.splice(t.current, 0, $.$VNull());
      else
        c.value.splice(t.current, 1);
    }
  }
  for (i = 0; i < t.columns.length; i++)
    this.$recalc(t.columns[i]);
  this.$scrollTable(t, t.first);
};

$.$Form.prototype.$onCtlMouseOver = function(id)
{
};

$.$Form.prototype.$onCtlMouseOut = function(id)
{
};

// The hidden image of a check box passes the focus to it.
$.$Form.prototype.$delegateFocus = function(imageId)
{
  var el = $.$frmProxy.$viewDocument().getElementById(imageId.replace(/_img$/, ''));
  if (el)
    el.focus();
};

$.$Form.prototype.$picDelOnKeyDown = function(id, el, event)
{
};


//------------------------------------------------------------------------------------------------
// The form page

$.$FormProxy = function()
{
  $.$init(this, 'frm baseUrl callbackUrl formsUrl templateUri page focusCell focusRow', arguments);
};

// Draws the notification bar, toolbar and tabs, loads the current page into the view frame and
// starts the heartbeat and the auto-increments of empty cells.
$.$FormProxy.prototype.$render = function()
{
  var self = this, tb = this.toolbarMgr, i, c;
  if (tb)
  {
    tb.$render(document.getElementById('divTopToolbar'), (tb.position == 'Top') || (tb.position == 'Both'));
    tb.$render(document.getElementById('divBottomToolbar'), (tb.position == 'Bottom') || (tb.position == 'Both'));
  }
  this.notificationMgr.$render();
  this.$goPage(this.page);
  setTimeout(function() { self.$heartbeat(); }, $.$prefs.heartbeatPeriod);
  for (i = 0; i < this.frm.cells.length; i++)
  {
    c = this.frm.cells[i];
    if (c && c.autoInc && !c.isColumn && $.$isEmpty(c.value))
      this.$query('AutoIncrement', c, -1);
  }
};

// Stacks the notification bar, top toolbar, page tabs, view and bottom toolbar.
$.$FormProxy.prototype.$resize = function()
{
  var tb = this.toolbarMgr, tabs = this.pageTabsMgr, note = this.notificationMgr, top = 0, i, s,
    parts = [['divNotification', note.message ? note.height : 0],
      ['divTopToolbar', (tb && ((tb.position == 'Top') || (tb.position == 'Both'))) ? tb.height : 0],
      ['divPageTabs', (tabs && tabs.visible) ? tabs.height : 0],
      ['divView', 0],
      ['divBottomToolbar', (tb && ((tb.position == 'Bottom') || (tb.position == 'Both'))) ? tb.height : 0]];
  parts[3][1] = Math.max((window.innerHeight || document.body.clientHeight) - parts[0][1] - parts[1][1] - parts[2][1] - parts[4][1], 0);
  for (i = 0; i < parts.length; i++)
  {
    s = document.getElementById(parts[i][0]).style;
    s.top = top + 'px';
    s.height = parts[i][1] + 'px';
    s.overflow = 'hidden';
    top += parts[i][1];
  }
};

$.$FormProxy.prototype.$viewDocument = function()
{
  return window.frames['view'].document;
};

// Keeps what the focused field holds, then loads the page into the view frame.
$.$FormProxy.prototype.$goPage = function(name)
{
  this.$storeFocused();
  this.page = name;
  window.frames['view'].location.href = this.callbackUrl + '&cmd=view&template=' + encodeURIComponent(this.templateUri) +
    '&page=' + encodeURIComponent(name);
  if (this.pageTabsMgr)
    this.pageTabsMgr.$render(this);
  this.$resize();
};

$.$FormProxy.prototype.$storeFocused = function()
{
  var el = this.$viewDocument().activeElement;
  if (el && this.frm.proxiesById[el.id])
    this.$store(el);
};

// Called by the view page once loaded: sets up its fields and shows the values.
$.$FormProxy.prototype.$renderPage = function()
{
  var self = this, f = this.frm, doc = this.$viewDocument(), width = Math.round(f.fPageWidth / 16) + 1,
    height = Math.round(f.fPageHeight / 16) + 1, i, p, c, el, b, readOnly;
  // The page image is at 15, 15: a border round it and a margin below it.
  doc.body.style.backgroundColor = f.fBGColor;
  doc.getElementById('BORDER').style.cssText += ';left:14px;top:14px;width:' + width + 'px;height:' + height + 'px';
  doc.getElementById('scrollLimit').style.top = (15 + height) + 'px';
  for (i = 0; i < f.proxies.length; i++)
  {
    p = f.proxies[i];
    c = p.cell;
    el = doc.getElementById(p.id);
    if (!el || (p.type == 'p') || (p.type == 's'))
      continue;
    if (c.cl && !p.checkbox)
      el = this.$choices(doc, el, p);
    readOnly = f.readOnly || !c.enabled || c.displayAsLabel;
    el.readOnly = readOnly;
    if (p.checkbox || (el.tagName == 'SELECT'))
      el.disabled = readOnly;
    if (p.checkbox)
      el.onclick = function() { self.$store(this); };
  }
  for (i = 0; i < f.buttonProxies.length; i++)
  {
    b = f.buttons[f.buttonProxies[i]];
    el = doc.getElementById('btn_' + f.buttonProxies[i]);
    if (b && el && b.text && (el.tagName != 'TEXTAREA'))
      el.innerHTML = $.$xml(b.text).replace(/\r\n|\r|\n/g, '<br>');
    if (b && el && b.toolTip)
      el.title = b.toolTip;
  }
  this.$showAll();
  for (i = 0; this.focusCell && (i < f.proxies.length); i++)
  {
    if ((f.proxies[i].cell.name == this.focusCell) && (f.proxies[i].row == this.focusRow) && (el = doc.getElementById(f.proxies[i].id)))
    {
      this.focusCell = null;
      el.focus();
    }
  }
};

// A choice-list cell offers its choices: a list to pick from, or suggestions when other values
// are allowed.
$.$FormProxy.prototype.$choices = function(doc, el, p)
{
  var f = this.frm, self = this, list = f.$findChoiceList(p.cell.cl), choices = [], box, i, o;
  if (list)
    choices = list.calc ? list.calc(p.row) : (list.choices || []);
  if (!(choices instanceof Array))
    choices = [choices];
  if (p.cell.clOtherValues)
  {
    box = doc.createElement('datalist');
    box.id = el.id + '_list';
    el.setAttribute('list', box.id);
    el.parentNode.appendChild(box);
  }
  else
  {
    box = doc.createElement('select');
    box.className = el.className;
    box.style.cssText = el.style.cssText;
    box.setAttribute('onfocus', el.getAttribute('onfocus'));
    box.onchange = function() { self.$store(this); };
    el.parentNode.replaceChild(box, el);
    box.id = el.id;
    choices = [''].concat(choices);
  }
  for (i = 0; i < choices.length; i++)
  {
    o = doc.createElement('option');
    o.value = (typeof choices[i] == 'string') ? choices[i] : $.$canon(choices[i]);
    o.appendChild(doc.createTextNode(o.value));
    box.appendChild(o);
  }
  return p.cell.clOtherValues ? el : box;
};

$.$FormProxy.prototype.$showAll = function()
{
  for (var i = 0; i < this.frm.proxies.length; i++)
    this.$show(this.frm.proxies[i]);
};

// Shows or hides a table's scroll bar controls and their background.
$.$FormProxy.prototype.$showScrollBar = function(t, visible)
{
  var doc = this.$viewDocument(), controls = ['up', 'dn', 'pup', 'pdn', 'ins', 'del', ''], i;
  for (i = 0; i < controls.length; i++)
    this.$visible(doc, controls[i] ? 'tp_' + t.index + '_' + controls[i] : 'blank' + t.index, visible);
};

// Shows a field's value through its formatter; an empty required (recommended) field takes the
// form's colour for it. Pictures and signatures: see the end of this file.
$.$FormProxy.prototype.$show = function(p)
{
  var f = this.frm, c = p.cell, doc = this.$viewDocument(), el = doc.getElementById(p.id), v, text, o;
  if (!el)
    return;
  v = f.$value(c, p.row);
  if ((p.type == 'p') || (p.type == 's'))
    return this[(p.type == 'p') ? '$showPicture' : '$showSignature'](p, el, v, doc, !f.readOnly && c.enabled && !c.displayAsLabel);
  if (p.checkbox)
  {
    el.checked = (v.t == 'Boolean') && v.v;
    return;
  }
  text = c.fmt.$format(v);
  if ((el.tagName == 'SELECT') && !$.$isEmpty(v) && (el.value != text))
  {
    o = doc.createElement('option');
    o.value = text;
    o.appendChild(doc.createTextNode(text));
    el.appendChild(o);
  }
  el.value = text;
  el.style.backgroundColor = (c.enabled && $.$isEmpty(v) && (c.entryType > 0)) ?
    ((c.entryType == EntryType.Required) ? f.fReqColor : f.fRecColor) : p.bgColor;
};

// Reads a field into the form: parses it, runs the cell's check, recalculates its dependants and
// runs its lookup. A value that does not parse or fails the check is refused with the form's
// message, as is an empty required field.
$.$FormProxy.prototype.$store = function(el)
{
  var f = this.frm, p = f.proxiesById[el.id], c, v, old, check, i;
  if (!p || (p.type == 'p') || (p.type == 's'))
    return;
  c = p.cell;
  old = f.$value(c, p.row);
  try
  {
    v = p.checkbox ? $.$VBoolean(el.checked) : c.fmt.$parse(el.value);
  }
  catch (e)
  {
    return this.$refuse(p, e);
  }
  if ($.$typed(v) != $.$typed(old))
  {
    f.$setValue(c, p.row, v);
    f.calcCell = c;
    check = c.check ? $.$single(c.check(p.row)) : null;
    if (check && (check.t == 'Boolean') && !check.v)
    {
      f.$setValue(c, p.row, old);
      return this.$refuse(p, $.$String.CheckFuncAlert);
    }
    for (i = 0; (el.type == 'radio') && v.v && (i < f.proxies.length); i++)
    {
      // The other radio buttons of the cluster are cleared.
      if ((f.proxies[i] != p) && f.proxies[i].cluster && (f.proxies[i].cluster == p.cluster))
      {
        f.$setValue(f.proxies[i].cell, f.proxies[i].row, $.$VBoolean(false));
        f.$recalc(f.proxies[i].cell);
      }
    }
    f.$recalc(c);
    if (c.lookup)
      this.$query('Lookup', c, p.row);
  }
  if ($.$isEmpty(v) && (c.entryType > 0))
    this.notificationMgr.$set((c.entryType == EntryType.Required) ? $.$String.ReqAlert : $.$String.RecomAlert,
      (c.entryType == EntryType.Required) ? 'Error' : 'Warning', p.id);
  else if (this.notificationMgr.owner == p.id)
    this.notificationMgr.$set(null);
  this.$showAll();
};

$.$FormProxy.prototype.$refuse = function(p, message)
{
  this.notificationMgr.$set(message, 'Error', p.id);
  this.$show(p);
};

// Runs a command from the toolbar or a button. Commands that save, send, submit, export or print
// check the required cells (errorHandling of the template) and the validation cell first.
$.$FormProxy.prototype.$run = function(cmd)
{
  var f = this.frm, actions = ['save', 'send', 'submit', 'export', 'print'], used = false, allowed = true, i, c;
  if (!cmd)
    return;
  this.$storeFocused();
  for (i = 0; i < actions.length; i++)
  {
    if (cmd[actions[i]])
    {
      used = true;
      allowed = allowed && f['allow' + actions[i].charAt(0).toUpperCase() + actions[i].substring(1)];
    }
  }
  if (used && f.$missing())
  {
    if (!allowed)
      return alert($.$Dialog.ErrMsg);
    if (!confirm($.$String.ErrorHandling))
      return;
  }
  if (cmd.validationCell)
  {
    if (!(c = f.$findCell(cmd.validationCell)))
      return alert($.$message($.$String.ValCellNotFound, cmd.validationCell));
    if (((c.value.t == 'Boolean') && !c.value.v) || ((c.value.t == 'String') && c.value.v))
      return alert((c.value.t == 'String') ? c.value.v : $.$String.ValCellAlert);
  }
  cmd.$execute();
};

// Posts name/value pairs from a hidden form (to a frame or window).
$.$FormProxy.prototype.$post = function(url, pairs, target)
{
  var form = document.createElement('form'), div = document.getElementById('divDymamicForm'), i, input;
  form.method = 'post';
  form.action = url;
  form.target = target;
  form.acceptCharset = 'UTF-8';
  for (i = 0; i < pairs.length; i++)
  {
    input = document.createElement('input');
    input.type = 'hidden';
    input.name = pairs[i][0];
    input.value = pairs[i][1];
    form.appendChild(input);
  }
  div.innerHTML = '';
  div.appendChild(form);
  form.submit();
};

// The PDF of the printable pages, with the data as it stands, downloads in the "download" frame.
$.$FormProxy.prototype.$pdf = function()
{
  var f = this.frm, pages = [], i;
  for (i = 0; i < f.pages.length; i++)
  {
    if (f.pages[i].printable)
      pages.push(f.pages[i].name);
  }
  this.$post(this.callbackUrl, [['cmd', 'image'], ['t', 'pdf'], ['template', this.templateUri], ['data', f.$toXml()],
    ['printable', pages.join(',')], ['title', f.fTemplateName]], 'download');
};

// POSTs to the callback servlet; done(result) gets the evaluated script answer, or done(null,
// error) the FormException it threw or a transport error.
$.$FormProxy.prototype.$call = function(params, done)
{
  var request = new XMLHttpRequest(), body = [], name;
  for (name in params)
  {
    if (params.hasOwnProperty(name))
      body.push(encodeURIComponent(name) + '=' + encodeURIComponent(params[name]));
  }
  request.open('POST', this.callbackUrl, true);
  request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
  request.onreadystatechange = function()
  {
    var result;
    if (request.readyState != 4)
      return;
    try
    {
      if (request.status != 200)
        throw new FormException(FormExceptionType.HttpError, $.$message($.$String.invalidAjaxResponseCode, request.status));
      if ((request.getResponseHeader('Content-Type') || '').indexOf('text/x-eforms-script-javascript') != 0)
        throw new FormException(FormExceptionType.HttpError, $.$String.invalidAjaxContentType);
      result = eval(request.responseText);
    }
    catch (e)
    {
      return done(null, e);
    }
    done(result);
  };
  request.send(body.join('&'));
};

// Runs a Lookup or AutoIncrement query of a cell, or the Submit query of the form, on the server:
// each query calculation goes as its typed canonical value.
$.$FormProxy.prototype.$query = function(type, c, row)
{
  var self = this, f = this.frm, q = c ? ((type == 'Lookup') ? c.lookup : c.autoInc) : f.submit,
    params = {cmd: 'query', type: type, template: this.templateUri}, i;
  if (!q)
    return;
  f.calcCell = c;
  for (i = 0; i < q[0].length; i++)
    params[q[0][i]] = $.$typed(q[1][i](row));
  if (c)
    params.cellName = c.name;
  if (type == 'Lookup')
  {
    params.lookupRow = Math.max(row, 0);
    params.lookupValue = $.$typed(f.$value(c, row));
  }
  if (type == 'Submit')
    params.data = f.$toXml();
  this.$call(params, function(response, e)
  {
    if (e)
      $.$Dialog.$showException(e);
    else
      self.$handleResponse(response, type, row);
  });
};

// A query answer: data merged into the cells, text in the notification bar, HTML in a new window,
// script run.
$.$FormProxy.prototype.$handleResponse = function(response, type, row)
{
  var w;
  if (response.type == $.$QueryResponseType.Data)
  {
    if (response.data.length > 0)
      this.frm.$merge(response.data[0], row);
    if (type == 'Submit')
      this.notificationMgr.$set($.$String.SubmitSuccess, 'Notice');
    else if (response.data.length == 0)
      this.notificationMgr.$set($.$String.RecNotFound, 'Notice');
  }
  else if (response.type == $.$QueryResponseType.Plain)
    this.notificationMgr.$set(response.data, 'Notice');
  else if (response.type == $.$QueryResponseType.Html)
  {
    w = window.open('', '_blank');
    w.document.write(response.data);
    w.document.close();
  }
  else if (response.type == $.$QueryResponseType.JavaScript)
    (0, eval)(response.data);
  this.$showAll();
};

$.$QueryResponse = function()
{
  $.$init(this, 'data type', arguments);
};

$.$QueryResponseType = {Data: 'Data', Plain: 'Plain', Html: 'Html', JavaScript: 'JavaScript'};

// Touches the server's cached files (pictures, signatures, the page's images) every
// heartbeatPeriod; a lost connection is reported and retried every heartbeatRestorationPeriod.
$.$FormProxy.prototype.$heartbeat = function()
{
  var self = this, f = this.frm, ids = [].concat(f.tempids || []), i, j, values;
  for (i = 0; i < f.cellList.length; i++)
  {
    values = [].concat(f.cellList[i].value);
    for (j = 0; j < values.length; j++)
    {
      if (values[j].v && values[j].v.cacheId)
        ids.push(values[j].v.cacheId);
    }
  }
  this.$call(ids.length ? {cmd: 'heartbeat', ids: ids.join(',')} : {cmd: 'heartbeat'}, function(result, e)
  {
    var lost = (result !== true), note = self.notificationMgr;
    if (lost)
      note.$set(e ? $.$String.heartbeatLost : $.$String.heartbeatInvalid, 'Warning', 'heartbeat');
    else if (note.owner == 'heartbeat')
      note.$set($.$String.heartbeatRestored, 'Notice');
    setTimeout(function() { self.$heartbeat(); }, lost ? $.$prefs.heartbeatRestorationPeriod : $.$prefs.heartbeatPeriod);
  });
};


//------------------------------------------------------------------------------------------------
// Commands

$.$CommandMgr = function()
{
  this.commands = {};
};

$.$CommandMgr.prototype.$add = function(cmd)
{
  this.commands[cmd.name] = cmd;
};

$.$CommandMgr.prototype.$find = function(name)
{
  return this.commands[name] || null;
};

$.$ScriptCommand = function()
{
  $.$init(this, 'name save send submit export print validationCell code', arguments);
};

$.$ScriptCommand.prototype.$execute = function()
{
  (0, eval)(this.code);
};

$.$HttpCommand = function()
{
  $.$init(this, 'name save send submit export print validationCell url target method synchronous templateUriIncluded ' +
    'templateUriParameterName formDataIncluded xmlDataIncluded xmlDataParameterName paramNames paramValues', arguments);
};

// Sends the template URI, the data (as cell fields with canonical values, or as XML) and the
// parameters to the URL, in the target window (a new one without a target name).
$.$HttpCommand.prototype.$execute = function()
{
  var proxy = $.$frmProxy, f = proxy.frm, pairs = [], name = (this.target && this.target.name) || '_blank',
    features = (this.target && this.target.features) ? this.target.features.text : '', i, j, c, query = [];
  if (this.templateUriIncluded)
    pairs.push([this.templateUriParameterName, proxy.templateUri]);
  for (i = 0; this.formDataIncluded && (i < f.cellList.length); i++)
  {
    c = f.cellList[i];
    for (j = 0; j < (c.isColumn ? c.value.length : 1); j++)
      pairs.push([c.name, $.$canon(f.$value(c, j))]);
  }
  if (this.xmlDataIncluded)
    pairs.push([this.xmlDataParameterName, f.$toXml()]);
  for (i = 0; i < this.paramNames.length; i++)
    pairs.push([this.paramNames[i], this.paramValues[i]]);
  if (this.method == $.$HttpMethod.Post)
  {
    if (features)
      window.open('', name, features);
    proxy.$post(this.url, pairs, name);
    return;
  }
  for (i = 0; i < pairs.length; i++)
    query.push(encodeURIComponent(pairs[i][0]) + '=' + encodeURIComponent(pairs[i][1]));
  window.open(this.url + (query.length ? ((this.url.indexOf('?') < 0) ? '?' : '&') + query.join('&') : ''), name, features);
};

$.$HttpMethod = {Get: 'Get', Post: 'Post'};

$.$Target = function()
{
  $.$init(this, 'name features', arguments);
};

$.$TargetFeatures = function(left, top, width, height, menubar, toolbar, location, directories, status, scrollbars, resizable)
{
  var yes = function(b) { return b ? 'yes' : 'no'; };
  this.text = 'left=' + left + ',top=' + top + ',width=' + width + ',height=' + height + ',menubar=' + yes(menubar) +
    ',toolbar=' + yes(toolbar) + ',location=' + yes(location) + ',directories=' + yes(directories) +
    ',status=' + yes(status) + ',scrollbars=' + yes(scrollbars) + ',resizable=' + yes(resizable);
};


//------------------------------------------------------------------------------------------------
// Notification bar, toolbar, status bar

$.$NotificationMgr = function(height, noticeIcon, warningIcon, errorIcon, message, level)
{
  this.height = height;
  this.icons = {Notice: noticeIcon, Warning: warningIcon, Error: errorIcon};
  this.message = message;
  this.level = level || 'Notice';
};

// Shows a message (null hides the bar); owner names what raised it.
$.$NotificationMgr.prototype.$set = function(message, level, owner)
{
  this.message = message;
  this.level = level || 'Notice';
  this.owner = owner;
  this.$render();
};

$.$NotificationMgr.prototype.$render = function()
{
  var div = document.getElementById('divNotification');
  div.className = 'notification' + this.level;
  div.innerHTML = this.message ? '<img src="' + $.$xml(this.icons[this.level]) + '"> ' + $.$xml(this.message) : '';
  $.$frmProxy.$resize();
};

$.$ToolbarPosition = {None: 'None', Top: 'Top', Bottom: 'Bottom', Both: 'Both'};
$.$ToolbarButtonStyle = {Icon: 'Icon', Label: 'Label', Both: 'Both'};

$.$ToolbarMgr = function()
{
  $.$init(this, 'height position buttonStyle separatorIcon spacerIcon customIcon', arguments);
  this.items = [];
};

$.$ToolbarMgr.prototype.$add = function(item)
{
  this.items.push(item);
};

$.$ToolbarMgr.prototype.$render = function(div, shown)
{
  div.innerHTML = '';
  for (var i = 0; shown && (i < this.items.length); i++)
    div.appendChild(this.items[i].$element(this));
};

// The label's "&" marks the access key.
$.$ToolbarButton = function()
{
  $.$init(this, 'name label toolTip enabledIcon disabledIcon command enabled', arguments);
};

$.$ToolbarButton.prototype.$element = function(mgr)
{
  var self = this, b = document.createElement('button'), label = this.label || '', img, key = /&(.)/.exec(label);
  b.type = 'button';
  b.id = 'tb_' + this.name;
  b.title = this.toolTip || '';
  b.disabled = !this.enabled;
  if (key)
    b.accessKey = key[1];
  if (mgr.buttonStyle != 'Label')
  {
    img = document.createElement('img');
    img.src = (this.enabled ? this.enabledIcon : this.disabledIcon) || mgr.customIcon;
    b.appendChild(img);
  }
  if (mgr.buttonStyle != 'Icon')
    b.appendChild(document.createTextNode(label.replace(/&(.)/, '$1')));
  b.onclick = function() { $.$frmProxy.$run(self.command); };
  return b;
};

$.$ToolbarSeparator = function()
{
  $.$init(this, 'name', arguments);
};

$.$ToolbarSeparator.prototype.$element = function(mgr)
{
  var img = document.createElement('img');
  img.src = mgr.separatorIcon;
  img.className = 'separator';
  return img;
};

$.$StatusBarMgr = function()
{
};


//------------------------------------------------------------------------------------------------
// Pictures and signatures. A picture's content stays in the server's cache (cacheId); signatures
// are made there. A picture cell is the image {id} (the element id) with the controls
// pic_{id}_ins|_del|_save, a signature cell the field {id} with sg_{id}_sign and the state icons
// sg_{id}_unkn|_vfy|_fail.

$.$PictureDetail = function()
{
  $.$init(this, 'contentType cacheId hash', arguments);
};

$.$SignatureState = {NotSigned: 'NotSigned', NotVerified: 'NotVerified', Invalid: 'Invalid', Valid: 'Valid',
  BadCertificate: 'BadCertificate', UnsupportedService: 'UnsupportedService'};
$.$SignedElementType = {TemplateAuthorization: 'TemplateAuthorization', Cell: 'Cell', Attachment: 'Attachment'};

$.$SignatureDetail = function()
{
  $.$init(this, 'version state signerName signingTime serviceName serviceID image imageContentType imageEncoding cacheId templateID templateRevision templateSignature digestVersion signedElements rawSignature encoding', arguments);
};

$.$SignatureVerification = function()
{
  $.$init(this, 'state signer', arguments);
};

$.$Signer = function()
{
  this.details = [].slice.call(arguments);
};

// A picture's content in base64, read once from the server's cache (cmd=getFile).
$.$pictureContent = function(d)
{
  var r, s = '', i;
  if (d.content == null)
  {
    r = new XMLHttpRequest();
    r.open('GET', $.$frmProxy.callbackUrl + '&cmd=getFile&rid=' + encodeURIComponent(d.cacheId), false);
    r.overrideMimeType('text/plain; charset=x-user-defined');
    r.send(null);
    for (i = 0; i < r.responseText.length; i++)
      s += String.fromCharCode(r.responseText.charCodeAt(i) & 255);
    d.content = btoa(s);
  }
  return d.content;
};

// A signature as the element that Canonicalizer writes; null fields are left out.
$.$signatureXml = function(d)
{
  var s = '<signature>', e = '', i, add = function(name, text, xml)
  {
    if (text != null)
      s += '<' + name + '>' + (xml ? text : $.$xml(text)) + '</' + name + '>';
  };
  add('version', d.version);
  add('state', d.state);
  add('signerName', d.signerName);
  add('signingTime', d.signingTime && $.$utc(d.signingTime));
  add('serviceName', d.serviceName);
  add('serviceID', d.serviceID);
  add('image', d.image);
  add('imageContentType', d.imageContentType);
  add('templateID', d.templateID);
  add('templateRevision', d.templateRevision);
  add('templateSignature', d.templateSignature && $.$signatureXml(d.templateSignature), true);
  add('digestVersion', d.digestVersion);
  for (i = 0; i < d.signedElements.length; i++)
    e += '<signedElement type="' + d.signedElements[i][0] + '"' +
      ((d.signedElements[i][1] != null) ? ' value="' + $.$xml(d.signedElements[i][1]) + '"' : '') + '/>';
  add('signedElements', e, true);
  add('rawSignature', d.rawSignature);
  return s + '</signature>';
};

// The proxy of a control's cell: pic_{id}_ins gives that of {id}.
$.$Form.prototype.$controlProxy = function(id)
{
  return this.proxiesById[id.replace(/^[a-z]+_|_[a-z]+$/g, '')];
};

// Insert opens the upload dialog, which posts the file to cmd=putFile; save downloads the picture
// (cmd=getFile); delete removes it from the server's cache (cmd=removeFile), whose answer clears
// the cell.
$.$Form.controlHandlers.pic = function(id, event)
{
  var proxy = $.$frmProxy, x = $.$xml, p = this.$controlProxy(id), c = p.cell, v = this.$value(c, p.row),
    action = id.split('_').pop(), query = '&cellName=' + encodeURIComponent(c.name) + '&row=' + p.row;
  var done = function(cellName, row, contentType, cacheId, hash)
  {
    c.$set(p.row, cacheId ? $.$VPicture(new $.$PictureDetail(contentType, cacheId, hash)) : $.$VNull());
  };
  if (action == 'ins')
    new $.$Dialog.Window($.$String.PicInsWT, '<form method="post" enctype="multipart/form-data" action="' +
      x(proxy.callbackUrl + '&cmd=putFile' + query) + '"><p>' + x($.$String.PicInsLbl) + '</p><p><input type="file" name="doc"></p>' +
      '<p><input type="submit" value="' + x($.$Dialog.InsBtn) + '"> <input type="button" value="' + x($.$Dialog.Cancel) +
      '" onclick="parent.close()"></p></form>', done).$open(440, 200);
  else if (v.t != 'Picture')
    alert((action == 'del') ? $.$String.PicDel : $.$String.PicSave);
  else if (action == 'save')
    window.frames['download'].location.href = proxy.callbackUrl + '&cmd=getFile&dl=1&rid=' + encodeURIComponent(v.v.cacheId);
  else if (confirm($.$String.PicDelCfm))
  {
    window.dialog = {$handleServerResponse: done};
    window.frames['download'].location.href = proxy.callbackUrl + '&cmd=removeFile&rid=' + encodeURIComponent(v.v.cacheId) + query;
  }
};

// Sign opens the integrator's I-Sign authentication page; ink and CAPI signing need an ActiveX
// control that only Internet Explorer on Windows loads, and do nothing here. A state icon verifies
// the signature.
$.$Form.controlHandlers.sg = function(id, event)
{
  var proxy = $.$frmProxy, s = proxy.signing, p = this.$controlProxy(id), service = p.cell.fmt.serviceID;
  if (id.split('_').pop() != 'sign')
    proxy.$verify(p);
  else if ((service != 'IInk') && (service != 'CAPI'))
    proxy.$openISign(s.authUrl, p, s.authWidth, s.authHeight);
};

// Opens an I-Sign page for a cell's row (0-based); the page answers through cmd=restoreISignCreate
// or cmd=restoreISignDelete, which call $completeISignCreate or $completeISignDelete.
$.$FormProxy.prototype.$openISign = function(url, p, width, height)
{
  window.open(url + ((url.indexOf('?') < 0) ? '?' : '&') + 'cellName=' + encodeURIComponent(p.cell.name) + '&row=' + p.row,
    '_blank', 'width=' + width + ',height=' + height + ',resizable=yes');
};

// Shows the state that the server finds (cmd=verifyISign) and offers to delete the signature,
// through the integrator's deletion page when signing.loginToDelete is set.
$.$FormProxy.prototype.$verify = function(p)
{
  var self = this, s = this.signing, c = p.cell, d = this.frm.$value(c, p.row).v;
  this.$call({cmd: 'verifyISign', template: this.templateUri, data: this.frm.$toXml(), cellName: c.name, row: p.row,
    svcID: d.serviceID}, function(r, e)
  {
    if (e)
      return $.$Dialog.$showException(e);
    d.state = r.state;
    self.$show(p);
    if (!confirm(({Valid: s.validMsg, Invalid: s.signFailedMsg, BadCertificate: s.badCertMsg}[r.state] || s.invalidMsg) + '\n' +
      s.signedByLabel + ' ' + (d.signerName || $.$String.UnnamedSigner) +
      (d.signingTime ? '\n' + s.signedOnLabel + ' ' + d.signingTime.toLocaleString() : '') + '\n\n' + $.$String.SigDelCfm))
      return;
    if (s.loginToDelete)
      self.$openISign(s.deleteUrl, p, s.deleteWidth, s.deleteHeight);
    else
      c.$completeISignDelete(d.serviceID, p.row + 1, true);
  });
};

// The signer that the authentication page returns, for a row (1-based): the server signs the
// row with the form's data (cmd=createISign).
$.$Cell.prototype.$completeISignCreate = function(serviceID, row, signer)
{
  var c = this, proxy = $.$frmProxy;
  proxy.$call({cmd: 'createISign', template: proxy.templateUri, data: proxy.frm.$toXml(), cellName: this.name, row: row - 1,
    svcID: serviceID, signer: signer}, function(v, e)
  {
    if (e)
      return $.$Dialog.$showException(e);
    c.$set(row - 1, v);
  });
};

$.$Cell.prototype.$completeISignDelete = function(serviceID, row, authorized)
{
  if (authorized)
    this.$set(row - 1, $.$VNull());
};

// A new value for a row (0-based): the dependants recalculate and the page shows it.
$.$Cell.prototype.$set = function(row, v)
{
  $.$frm.$setValue(this, row, v);
  $.$frm.$recalc(this);
  $.$frmProxy.$showAll();
};

// A picture shows as a thumbnail (cmd=getThumbnail) with a save and, if the cell can change, a
// delete button; an empty cell that can change offers "Click to insert".
$.$FormProxy.prototype.$showPicture = function(p, el, v, doc, editable)
{
  var d = (v.t == 'Picture') ? v.v : null, src = this.formsUrl + 'images/blank.jpg';
  if (d)
    src = this.callbackUrl + '&cmd=getThumbnail&w=' + parseInt(el.style.width, 10) + '&h=' + parseInt(el.style.height, 10) +
      '&bg=' + ((p.bgColor.charAt(0) == '#') ? p.bgColor.substring(1) : 'ffffff') + '&rid=' + encodeURIComponent(d.cacheId);
  if (el.getAttribute('src') != src)
    el.src = src;
  this.$visible(doc, 'pic_' + p.id + '_ins', !d && editable);
  this.$visible(doc, 'pic_' + p.id + '_del', d && editable);
  this.$visible(doc, 'pic_' + p.id + '_save', d);
};

// A signature shows its signer (and the date, if its format says so) and the icon of its state;
// an empty cell that can change offers "Click Here To Sign".
$.$FormProxy.prototype.$showSignature = function(p, el, v, doc, editable)
{
  var d = (v.t == 'Signature') ? v.v : null, icons = ['sign', 'unkn', 'vfy', 'fail'], i,
    icon = d ? ({Valid: 'vfy', Invalid: 'fail', BadCertificate: 'fail'}[d.state] || 'unkn') : (editable ? 'sign' : '');
  el.value = d ? (d.signerName || $.$String.UnnamedSigner) +
    ((p.cell.fmt.showDate && d.signingTime) ? ' ' + d.signingTime.toLocaleDateString() : '') : '';
  for (i = 0; i < icons.length; i++)
    this.$visible(doc, 'sg_' + p.id + '_' + icons[i], icons[i] == icon);
};

$.$FormProxy.prototype.$visible = function(doc, id, visible)
{
  doc.getElementById(id).style.visibility = visible ? 'visible' : 'hidden';
};
