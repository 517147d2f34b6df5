/* utils.js: helpers of the view page. Its fields call the form in the parent page (frm). */
