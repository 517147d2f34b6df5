package com.fentanix.eforms.api;

import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.ObjectFactory;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.Session;

import java.nio.charset.StandardCharsets;

/**
 * One in-memory repository with a single object store, which knows the FormProxy class, and
 * helpers that put documents into it.
 */
class RepositoryFixture
{
   static final String STORE = "Forms";
   static final String FORM_PROXY_CLASS_ID = "{7FEAC4C8-CB63-41C1-B7DC-19C7AB9E1882}";
   /** The access mask that P8FormUtil requires on a document it changes. */
   static final int FULL_ACCESS = 132499;
   static final String TEMPLATE_MIME_TYPE = "application/x-test-template";

   final Session session = new Session();
   final ObjectStore store = session.createObjectStore(STORE);

   RepositoryFixture()
   {
      store.defineClass(FORM_PROXY_CLASS_ID, P8FormUtil.FORM_PROXY);
   }

   /** nameValues are property name and value pairs; a value is a String, a Document or null. */
   static Properties props(Object... nameValues)
   {
      Properties props = ObjectFactory.getProperties();
      for (int i = 0; i < nameValues.length; i += 2)
      {
         Property prop = ObjectFactory.getProperty((String)nameValues[i]);
         if (nameValues[i + 1] instanceof Document)
            prop.setValue((Document)nameValues[i + 1]);
         else
            prop.setValue((String)nameValues[i + 1]);
         props.add(prop);
      }
      return props;
   }

   Document document(String mimeType, int accessMask, String xmlContent, Object... nameValues)
   {
      byte[] content = xmlContent != null ? xmlContent.getBytes(StandardCharsets.UTF_8) : null;
      return store.createDocument(props(nameValues), content, mimeType, accessMask);
   }

   Document template(String title)
   {
      return document(TEMPLATE_MIME_TYPE, FULL_ACCESS, "<template/>", "DocumentTitle", title);
   }

   static P8ObjectRef ref(Document doc)
   {
      return new P8ObjectRef(STORE, doc.getId(), doc.getVersionSeries().getId(), null, "document");
   }
}
