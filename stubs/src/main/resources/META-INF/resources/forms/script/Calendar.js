/*
 * Stand-in for Calendar.js of the date picker library that the view page links, written from the
 * view page's calls. The page's load() puts the localized day and month names (_DN, _SDN, _MN,
 * _SMN) and texts on Zapatec.Calendar._TT. Zapatec.Calendar(params), which the button of
 * Zapatec.Calendar.setup calls, opens a month view under the button at the field's date (read
 * through params.ifFormat) or today, starting the weeks on params.firstDay (0 = Sunday). It moves
 * by month and by year and offers today; with params.showsTime it offers the hour and minute (every
 * timeInterval minutes, on a 12 or 24 hour clock as timeFormat says). A click on a day writes the
 * date, and the time, into the field in ifFormat (% codes d m Y y a A b B H k I l M S p) and passes
 * it on as typing would: with a change and a blur event.
 */
Zapatec.Calendar = function(params)
{
  var doc = document, tt = Zapatec.Calendar._TT, field = doc.getElementById(params.inputField),
    button = doc.getElementById(params.button), old = doc.getElementById('calendar'), view = doc.createElement('div'),
    now = new Date(), twelve = (params.timeFormat == '12'), codes = params.ifFormat.match(/%[a-zA-Z]/g) || [],
    numbers = field.value.match(/\d+/g) || [], upper = field.value.toUpperCase(), read = {}, shown, i, j, code, t;
  var d = {y: now.getFullYear(), m: now.getMonth(), d: now.getDate(), H: now.getHours(), M: now.getMinutes(), S: 0};
  var pad = function(n)
  {
    return (n < 10) ? '0' + n : String(n);
  };
  var text = function(s)
  {
    return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;');
  };
  var move = function(months, label, title)
  {
    return '<td align="center" data-move="' + months + '" title="' + text(title) + '">' + label + '</td>';
  };
  var select = function(part, from, to, step, value)
  {
    var s = '<select data-part="' + part + '" style="position:static">', i;
    for (i = from; i <= to; i += step)
      s += '<option value="' + i + '"' + ((i == value) ? ' selected' : '') + '>' + pad(i) + '</option>';
    return s + '</select>';
  };
  var render = function()
  {
    var first = (new Date(shown.y, shown.m, 1).getDay() - params.firstDay + 7) % 7, days = new Date(shown.y, shown.m + 1, 0).getDate(),
      html = ['<table cellspacing="0" cellpadding="2"><tr>', move(-12, '&laquo;', tt.PREV_YEAR), move(-1, '&lsaquo;', tt.PREV_MONTH),
        '<td colspan="3" align="center">' + text(tt._MN[shown.m] + ' ' + shown.y) + '</td>', move(1, '&rsaquo;', tt.NEXT_MONTH),
        move(12, '&raquo;', tt.NEXT_YEAR), '</tr><tr>'], i, day;
    for (i = 0; i < 7; i++)
      html.push('<td align="center">' + text(tt._SDN[(i + params.firstDay) % 7]) + '</td>');
    for (i = 0; i < first + days; i++)
    {
      day = i - first + 1;
      html.push(((i % 7) ? '' : '</tr><tr>') + ((day < 1) ? '<td></td>' : '<td align="center" data-day="' + day + '"' +
        (((shown.y == d.y) && (shown.m == d.m) && (day == d.d)) ? ' style="font-weight:bold"' : '') + '>' + day + '</td>'));
    }
    html.push('</tr>');
    if (params.showsTime)
      html.push('<tr><td colspan="7" align="center">' + select('H', twelve ? 1 : 0, twelve ? 12 : 23, 1, twelve ? ((d.H % 12) || 12) : d.H) +
        ':' + select('M', 0, 59, params.timeInterval || 1, d.M) + (twelve ? ' <select data-part="p" style="position:static"><option>AM</option><option' +
        ((d.H < 12) ? '' : ' selected') + '>PM</option></select>' : '') + '</td></tr>');
    view.innerHTML = html.join('') + '<tr><td colspan="4" data-day="today" title="' + text(tt.GO_TODAY) + '">' + text(tt.TODAY) +
      '</td><td colspan="3" align="right" data-close="1">' + text(tt.CLOSE) + '</td></tr></table>';
  };
  // The hour and minute chosen.
  var readTime = function()
  {
    var selects = view.getElementsByTagName('select'), part = {}, i;
    for (i = 0; i < selects.length; i++)
      part[selects[i].getAttribute('data-part')] = selects[i].value;
    if (part.H != null)
    {
      d.H = twelve ? ((part.H % 12) + ((part.p == 'PM') ? 12 : 0)) : +part.H;
      d.M = +part.M;
    }
  };
  var fire = function(type)
  {
    var e = doc.createEvent('HTMLEvents');
    e.initEvent(type, type == 'change', false);
    field.dispatchEvent(e);
  };
  var pick = function(y, m, day)
  {
    var h12, week = new Date(y, m, day).getDay(), values;
    readTime();
    h12 = (d.H % 12) || 12;
    values = {d: pad(day), m: pad(m + 1), Y: String(y), y: pad(y % 100), a: tt._SDN[week], A: tt._DN[week], b: tt._SMN[m], B: tt._MN[m],
      H: pad(d.H), k: String(d.H), I: pad(h12), l: String(h12), M: pad(d.M), S: pad(d.S), p: (d.H < 12) ? 'AM' : 'PM'};
    view.parentNode.removeChild(view);
    field.value = params.ifFormat.replace(/%([a-zA-Z])/g, function(all, code)
    {
      return values.hasOwnProperty(code) ? values[code] : all;
    });
    fire('change');
    fire('blur');
  };

  // The field's date and time: its numbers in the order of the format's codes, a month by name.
  for (i = 0; i < codes.length; i++)
  {
    code = codes[i].charAt(1);
    if ('dmYyHkIlMS'.indexOf(code) >= 0)
      read[code.replace(/[kIl]/, 'H').replace('y', 'Y')] = +numbers.shift();
    for (j = 0; (code.toLowerCase() == 'b') && (j < 12); j++)
    {
      if ((upper.indexOf(tt._MN[j].toUpperCase()) >= 0) || (upper.indexOf(tt._SMN[j].toUpperCase()) >= 0))
        read.m = j + 1;
    }
  }
  if (read.Y < 100)
    read.Y += (read.Y < 50) ? 2000 : 1900;
  t = new Date(read.Y, read.m - 1, read.d);
  if (!isNaN(t.getTime()) && (t.getMonth() == read.m - 1) && (t.getDate() == read.d))
  {
    d.y = read.Y;
    d.m = read.m - 1;
    d.d = read.d;
  }
  if (params.ifFormat.indexOf('%p') >= 0)
    read.H = (read.H % 12) + ((upper.indexOf('PM') >= 0) ? 12 : 0);
  if ((read.H < 24) && (read.M < 60))
  {
    d.H = read.H;
    d.M = read.M;
    d.S = (read.S < 60) ? read.S : 0;
  }
  shown = {y: d.y, m: d.m};

  if (old)
    old.parentNode.removeChild(old);
  view.id = 'calendar';
  view.style.cssText = 'position:absolute;z-index:100;left:' + button.offsetLeft + 'px;top:' + (button.offsetTop + button.offsetHeight) +
    'px;background-color:#ffffff;border:1px solid #808080;font:11px sans-serif;cursor:pointer';
  view.onclick = function(event)
  {
    var target = event.target, months = target.getAttribute('data-move'), day = target.getAttribute('data-day');
    if (months)
    {
      readTime();
      months = shown.y * 12 + shown.m + (+months);
      shown = {y: Math.floor(months / 12), m: months % 12};
      render();
    }
    else if (day == 'today')
      pick(now.getFullYear(), now.getMonth(), now.getDate());
    else if (day)
      pick(shown.y, shown.m, +day);
    else if (target.getAttribute('data-close'))
      view.parentNode.removeChild(view);
  };
  doc.body.appendChild(view);
  render();
};
