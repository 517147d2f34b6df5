/*
 * eforms-api.js: the scripting interface for a template's client script and custom script
 * commands. These work directly on $.$frm (the form model: $findCell, cells, pages) and
 * $.$frmProxy (the page: $goPage, commandMgr, notificationMgr) defined in eforms-core.js.
 */
