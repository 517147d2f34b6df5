package com.fentanix.eforms.core.pagesets;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.templatemodel.TemplatePage;

import java.util.Iterator;

/**
 * An instance of this subclass of IPageSet implements HTML View. 
 * <p/>
 * View on the HTML document consists of single container page.
 */
public class HtmlViewPageSet implements IPageSet
{
	/**
	 * The container that contains the whole view
	 */
	private TemplatePage page;

	/**
	 * Creates the page set.
	 */
	public HtmlViewPageSet(TemplatePage page)
	{
		// The whole view is this one page, and each iterator yields it exactly once.
		this.page = page;
	}
	
    /**
     * Return an Iterator to the pages in this PageSet.
     *
     * @return the iterator
     */
	public Iterator iterator()
	{
		// A fresh enumerator is made on each call, so separate iterations share no state.
		return new HtmlViewPageEnumerator(page);
	}

	/**
	 * An enumerator for HtmlViewPageSet.
	 */
	private class HtmlViewPageEnumerator implements Iterator
	{
	    /**
	     * The single page returned by this enumerator
	     */
		private TemplatePage page;
		
	    /**
	     * State of the enumerator (0 - haven't returned the value yet, 1 - have returned the value already)
	     */
		private int state = 0;
		
		/**
		 * Creates the enumerator.
		 */
		public HtmlViewPageEnumerator(TemplatePage page)
		{
			this.page = page;
		}
		
		/**
		 * @see java.util.Iterator#next()
		 */
		public Object next()
		{
			// The page is returned by the first call. Calling next again throws
			// an internal FormException.
			if (state == 0) 
			{
				state = 1;
				return page;
			}
			throw new FormException(FormExceptionType.InternalError,null);
		}

		/**
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext()
		{
			// Returns true until next has returned the page.
			if (state == 0)
			{
				return true;
			}
			return false;
		}

		/**
		 * @see java.util.Iterator#remove()
		 */
		public void remove()
		{
			throw new FormException(FormExceptionType.InternalError,null);
		}

		/**
		 * Resets the enumerator to the initial state.
		 */
		public void reset()
		{
			// Lets the same enumerator yield the page once more.
			state = 0;
		}

	}	
}
