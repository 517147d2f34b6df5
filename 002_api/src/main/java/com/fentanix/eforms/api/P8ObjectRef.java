/*
 * Mutable reference to a repository object: the store name, object id, version-series id, label
 * and type are public fields, and a small map holds extra named values such as the workflow
 * number.
 */
package com.fentanix.eforms.api;

import java.util.Hashtable;

public class P8ObjectRef
{
   private Hashtable ht;
   public String objectStoreName;
   public String objectId;
   public String versionId;
   public String objectLabel;
   public String objectType;

   public P8ObjectRef()
   {
      ht = new Hashtable(5);
   }

   public P8ObjectRef(String objectStoreName,
                      String objectId,
                      String versionId,
                      String objectLabel,
                      String objectType)
   {
      ht = new Hashtable(5);

      this.objectStoreName = objectStoreName;
      this.objectId = objectId;
      this.versionId = versionId;
      this.objectLabel = objectLabel;
      this.objectType = objectType;
   }

   public void clearData()
   {
      objectStoreName = null;
      objectId = null;
      versionId = null;
      objectLabel = null;
      objectType = null;
      ht.clear();
   }

   /**
    * A null value removes the name instead of storing it, because Hashtable rejects null values;
    * getValue then returns null in either case.
    */
   public void setValue(String name,
                        Object value)
   {
      if (value == null)
         ht.remove(name);
      else
         ht.put(name,value);
   }

   public Object getValue(String name)
   {
      return ht.get(name);
   }
}
