/* PageTabs.js: the page tabs of the form page; the same as PageTabsNN.js. */
document.write('<script language="JavaScript" src="forms/script/PageTabsNN.js"></script>');
