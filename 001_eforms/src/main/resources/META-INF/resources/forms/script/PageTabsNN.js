/*
 * PageTabsNN.js: the page tabs of the form page, one per page that is accessible and shown as a
 * tab. A click loads that page into the view frame.
 */
$.$PageTabsMgr = function()
{
  $.$init(this, 'height tabHeight bottomHeight visible', arguments);
};

$.$PageTabsMgr.prototype.$render = function(proxy)
{
  var div = document.getElementById('divPageTabs'), pages = proxy.frm.pages, i, page, tab;
  div.innerHTML = '';
  for (i = 0; i < pages.length; i++)
  {
    page = pages[i];
    if (!page.tabVisible || !page.accessible || (page.number < 1))
      continue;
    tab = document.createElement('span');
    tab.id = 'tab_' + page.name;
    tab.className = (page.name == proxy.page) ? 'tab current' : 'tab';
    tab.title = page.description || '';
    tab.style.height = (this.tabHeight - this.bottomHeight) + 'px';
    tab.appendChild(document.createTextNode(page.label));
    tab.onclick = (function(name) { return function() { proxy.$goPage(name); }; })(page.name);
    div.appendChild(tab);
  }
};
