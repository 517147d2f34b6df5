/*
 * Reads settings from an XML file by XPath queries evaluated against the document element, and
 * caches each query's answer until the next reload. The constructor loads the file through
 * updateConfiguration, and the typed getters (integers, booleans, arrays) all go through getString
 * or getStrings. The parsed document and the cache are replaced together under the object's lock,
 * so a reload discards every cached answer. When asked to, it reparses the file on a daemon timer
 * after the period given by @updatePeriod, then schedules the next reload.
 */
package com.fentanix.eforms.core.integration;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class ConfigurationFile {

	public ConfigurationFile(String path, boolean start) {
		this.path = path;
		updateConfiguration(start);
	}

	/**
	 * Unlike the two-argument form, a missing or empty value is an error here rather than a
	 * default.
	 */
	public String getString(String query) {
		String result = getString(query, null);
		if (result == null) {
			throw new FormException(FormExceptionType.ConfigurationError, UserContext.getString("ConfigurationFile.getString.missingParam", "The required configuration setting \"{0}\" is missing.", query)); //$NON-NLS-1$
		}
		return result;
	}
	
	public synchronized String getString(String query, String defValue) {
		String result = null;
		try {
			if (dom!=null) {
				// Misses are cached too: a query that found nothing stores a wrapper holding null,
				// so later calls skip the XPath lookup and fall through to the default.
				if (hash.containsKey(query)) {
					result = ((HashedString) hash.get(query)).getString();
				} else {
					CachedXPathAPI cxpa = new CachedXPathAPI();
					Node node = cxpa.selectSingleNode(dom.getDocumentElement(), query);
					if (node != null) {
						String temp = null;
						// An attribute gives its value, and an element gives its first child's
						// value. Text content is returned, while a nested element yields null and
						// counts as missing.
						if (node instanceof Attr)
							temp = node.getNodeValue();
						else if (node.getFirstChild() != null)
							temp = node.getFirstChild().getNodeValue();
						if (temp!=null && temp.length()>0)
							result = temp;
					}
					hash.put(query, new HashedString(result));
					
				}
			}
			// Also reached when the file was absent or failed to parse, since dom is then null.
			if (result==null)
				result = defValue;
		} catch (Exception e) {
			throw new FormException(FormExceptionType.ConfigurationError, UserContext.getString("ConfigurationFile.getString.invalidXml", "Unable to read the configuration file setting.", query), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}
	
	public int getInteger(String query) {
		return Integer.parseInt(getString(query));
	}

	public int getInteger(String query, int defValue) {
		String result = getString(query, null);
		if (result==null)
			return defValue;
		// Non-numeric text throws NumberFormatException here, not a FormException.
		return Integer.parseInt(result);
	}

	public boolean getBoolean(String query) {
		return Boolean.valueOf(getString(query)).booleanValue();
	}

	public boolean getBoolean(String query, boolean defValue) {
		String result = getString(query, null);
		if (result==null)
			return defValue;
		// Only "true", in any letter case, gives true; any other text gives false.
		return Boolean.valueOf(result).booleanValue();
	}
	
	public synchronized String[] getStrings(String query) {
		String[] result = new String[0];
		try {
			if (dom!=null) {
				if (hash.containsKey(query)) {
					// Arrays are stored in the cache directly, without the wrapper used by
					// getString.
					result = (String[]) hash.get(query);
				} else {
					ArrayList list = new ArrayList();
					CachedXPathAPI cxpa = new CachedXPathAPI();
					NodeIterator ni = cxpa.selectNodeIterator(dom.getDocumentElement(), query);
					Node node;
					String temp = null;
					while ((node = ni.nextNode()) != null) {
						temp = null;
						if (node instanceof Attr)
							temp = node.getNodeValue();
						else if (node.getFirstChild() != null)
							temp = node.getFirstChild().getNodeValue();
						// empty values are kept as null entries
						list.add((temp!=null && temp.length()>0) ? temp : null);
					}
					result = (String[]) list.toArray(new String[list.size()]);
					hash.put(query, result);
				}
			}
		} catch (Exception e) {
			throw new FormException(FormExceptionType.ConfigurationError, UserContext.getString("ConfigurationFile.getStrings.invalidXml", "Unable to read the configuration file setting.", query), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	public int[] getIntegers(String query) {
		String[] strs = getStrings(query);
		int[] result = new int[strs.length];
		for (int i=0; i<strs.length; i++)
			result[i] = ((strs[i]!=null) ? Integer.parseInt(strs[i]) : 0);
		return result;
	}

	public boolean[] getBooleans(String query) {
		String[] strs = getStrings(query);
		boolean[] result = new boolean[strs.length];
		for (int i=0; i<strs.length; i++)
			result[i] = (strs[i]!=null) ? Boolean.valueOf(strs[i]).booleanValue() : false;
		return result;
	}

	public int getUpdatePeriod() {
		// The attribute is in minutes. The default 10 gives 10 * 60 * 1000 = 600000 ms, and a
		// value of 0 or less turns reloading off.
		return getInteger("@updatePeriod", 10) * 60 * 1000; //$NON-NLS-1$
	}
	
	final void updateConfiguration(boolean start) {
		synchronized (this) {
			try {
				// Clearing first means a missing or unreadable file leaves every getter on its
				// defaults rather than on stale values.
				dom = null;
				hash = null;
				File file = new File(path);
				if (file.exists()) {
					dom = CachedDocumentBuilder.getBuilderInstance().parse(file);
					hash = new Hashtable();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// The period is read after the reload, so a changed @updatePeriod takes effect from the
		// next cycle.
		if (start) {
			long period = getUpdatePeriod();
			if (period>0) {
				final Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					// Each timer fires once: it cancels itself, and the rerun schedules a fresh
					// timer, which gives repeated reloads. A daemon timer does not keep the JVM
					// running.
					public void run() { timer.cancel(); updateConfiguration(true); }
				}, period);
			}
		}
	}

	private String path;
	private Document dom = null;
	private Hashtable hash = null;
	
    /**
     * Wraps a cached getString result so that a null answer can still be stored, since Hashtable
     * rejects null values.
     */
    private class HashedString {
        private String value;
        public HashedString(String value) {
            this.value = value;
        }
        public String getString() {
            return value;
        }
    }

}
