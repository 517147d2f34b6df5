/*
 * Gives each thread its own Hashtable, created on that thread's first getCurrent call and returned
 * unchanged afterwards.
 */
package com.fentanix.eforms.core.integration;

import java.util.Hashtable;

public class ContextImpl {

    static public Hashtable getCurrent() {
        return (Hashtable) context.get();
    }

    static private ThreadLocal context = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new Hashtable();
        }
    };

}
