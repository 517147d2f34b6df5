/*
 * Links repository documents to electronic form policies, and finds the form data documents that a
 * launched workflow produced. Linking to a document writes the form policy, plus the template
 * named in the form's XML content, onto the target document. Linking to a workflow also writes the
 * workflow number, then files a new form proxy custom object that carries the same policy and
 * number. getFormData and the proxy check each build an XML search request against one object
 * store, keyed on the workflow number, with quotes in that number doubled by escapeQueryValue.
 * Templates are found by parsing the form content with P8XMLUtil and looking up the id found
 * there.
 */
package com.fentanix.eforms.api;

import com.fentanix.wcm.api.BadReferenceException;
import com.fentanix.wcm.api.BaseObject;
import com.fentanix.wcm.api.BaseObjects;
import com.fentanix.wcm.api.BaseRuntimeException;
import com.fentanix.wcm.api.CustomObject;
import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.ObjectFactory;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Permissions;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.Session;
import com.fentanix.wcm.api.TransportInputStream;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class P8FormUtil
{
   public static final String FORM_TEMPLATE = "FormTemplate";
   public static final String FORM_POLICY = "FormPolicy";
   /**
    * Property name written on connected documents and on form proxies, and matched by both
    * searches below.
    */
   public static final String FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER = "FormPolicyLaunchedWorkflowNumber";
   /**
    * Property read from the form: a null value is refused by both connect methods, and the two
    * type values below decide which of them rejects the form.
    */
   public static final String FORM_TYPE = "FormType";
   public static final String FORM_PROXY = "FormProxy";
   public static final String ITX_FORM_TEMPLATE = "ITXFormTemplate";
   public static final String TYPE_DOCUMENT = "Document";
   public static final String TYPE_WORKFLOW = "Workflow";

   /**
    * Returns null, one P8ObjectRef or a P8ObjectRef array, so callers must check the runtime type.
    * A single hit is returned as it is, even when its template differs from formTemplateId. With
    * several hits, a template id selects the first document whose ITXFormTemplate has that id;
    * without a template id, every hit is returned. Zero hits give null when a template id is
    * given, but an empty array when it is not.
    */
   public static Object getFormData(Session session,
                                    String objectStoreName,
                                    String formTemplateId,
                                    String workflowNumber) throws Exception
   {
      Object object = null;

      // Both the store and the workflow number are required; otherwise nothing is searched and
      // null is returned.
      if (objectStoreName != null && workflowNumber != null)
      {
         try
         {
            BaseObjects docs = executeFormDataSearch(session, objectStoreName, workflowNumber);
            int docsSize = docs.size();
            if (docsSize == 1)
            {
               Document doc = (Document)docs.get(0);
               object = new P8ObjectRef(objectStoreName, doc.getId(), doc.getVersionSeries().getId()
                                        , doc.getPropertyStringValue("DocumentTitle"), "document");
            }
            else
            {
               if (formTemplateId != null)
               {
                  for (int i=0; i<docsSize; i++)
                  {
                     Document doc = (Document)docs.get(i);
                     // The template property holds an object reference, which is cast to Document
                     // to compare ids; documents with no template are skipped.
                     Object docFormTemplate = doc.getPropertyValue(P8FormUtil.ITX_FORM_TEMPLATE);
                     if (docFormTemplate == null)
                        continue;
                     if (formTemplateId.equals(((Document)docFormTemplate).getId()))
                     {
                        object = new P8ObjectRef(objectStoreName, doc.getId(), doc.getVersionSeries().getId()
                                                 , doc.getPropertyStringValue("DocumentTitle"), "document");
                        break;
                     }
                  }
               }
               else
               {
                  // For example, three hits and no template id give an array of three refs in
                  // search order.
                  P8ObjectRef[] arrObj = new P8ObjectRef[docsSize];
                  for (int i=0; i<docsSize; i++)
                  {
                     Document doc = (Document)docs.get(i);
                     arrObj[i] = new P8ObjectRef(objectStoreName, doc.getId(), doc.getVersionSeries().getId()
                                                 , doc.getPropertyStringValue("DocumentTitle"), "document");
                  }
                  object = arrObj;
               }
            }
         }
         catch (Exception e)
         {
         }
      }
     return object;
   }

   // doubles single quotes so the value stays a single string literal in the query
   private static String escapeQueryValue(String value)
   {
      if (value == null)
         return null;
      // For example, a'b becomes a''b, which the query reads as the three characters a'b.
      return value.replace("'", "''");
   }

   /**
    * Builds the request XML for a single object store and runs it as a document search. The query
    * keeps only current versions whose MimeType is the current platform's data mime type and whose
    * launched workflow number matches; the options cap the result at 1000 records.
    */
   private static BaseObjects executeFormDataSearch(Session session,
                                                    String objectStoreName,
                                                    String workflowNumber) throws Exception
   {
      StringBuffer sb = new StringBuffer();

      sb.append("<request>");
      sb.append("\n");
      sb.append("<objectstores mergeoption='union'>");
      sb.append("\n");

      sb.append("<objectstore id='");
      sb.append(objectStoreName);
      sb.append("'/>");
      sb.append("\n");

      sb.append("</objectstores>");
      sb.append("\n");

      sb.append("<querystatement>");
      sb.append("select VersionSeries, Id, ObjectType, IsReserved, IsCurrentVersion,");
      sb.append(" DocumentTitle, ITXFormTemplate, FormPolicyLaunchedWorkflowNumber, FormPolicyStepDescriptor");
      sb.append(" from document d");
      sb.append(" where MimeType = '");
      sb.append(Platform.getCurrent().getDataMimeType());
      sb.append("' and FormPolicyLaunchedWorkflowNumber = '");
      sb.append(escapeQueryValue(workflowNumber));
      sb.append("'");
      sb.append(" and IsCurrentVersion=true");
      sb.append("</querystatement>");
      sb.append("\n");

      sb.append("<options maxrecords='1000' cursorlocation='client' objectasid='false' />");
      sb.append("\n");
      sb.append("</request>");

      return ObjectFactory.getSearch(session).singleObjectTypeExecute(sb.toString(), BaseObject.TYPE_DOCUMENT);
   }

   /**
    * Points a document at a document-type form: sets FormPolicy to the form and ITXFormTemplate to
    * the template named in the form's content, both in one setProperties call. Null refs make this
    * a no-op, and so does a document id for which getObject returns null.
    */
   public static void connectDocumentFormData(Session session,
                                              P8ObjectRef documentRef,
                                              P8ObjectRef formRef) throws Exception
   {
      if (documentRef != null && formRef != null)
      {
         // A ref with a version id but no object id is refused, because both lookups here go by
         // object id only.
         if (documentRef.objectId == null && documentRef.versionId != null)
            throw new NullPointerException();
         if (formRef.objectId == null && formRef.versionId != null)
            throw new NullPointerException();

         ObjectStore objectStore = ObjectFactory.getObjectStore(documentRef.objectStoreName, session);
         // get the document by Id
         Document doc = (Document)objectStore.getObject(BaseObject.TYPE_DOCUMENT, documentRef.objectId);
         // Writing requires the caller's access mask on the document to contain every bit of the
         // fixed mask tested below; any missing bit aborts before any property changes.
         if (doc != null)
         {
            // test if the user has right on the document
            if ((doc.getAccessMask()&132499) != 132499)
               throw new RuntimeException();

            Properties docProps = ObjectFactory.getProperties();

            Document form = (Document)objectStore.getObject(BaseObject.TYPE_DOCUMENT, formRef.objectId);
            // set the FormPolicy property
            String formType = form.getPropertyStringValue(FORM_TYPE);
            // The form must declare a FormType and must not be a workflow form; any other value,
            // including Document, is accepted.
            if (formType == null)
               throw new RuntimeException();
            if (formType.equals(P8FormUtil.TYPE_WORKFLOW))
               throw new RuntimeException();
            Property formDocPolicyProp = ObjectFactory.getProperty(FORM_POLICY);
            formDocPolicyProp.setValue(form);
            docProps.add(formDocPolicyProp);

            // set the FormTemplate property
            Document formDocTemplate = getDocumentFormTemplate(objectStore, form);
            // A form whose content names no template sets ITXFormTemplate to null.
            Property formDocTemplateProp = ObjectFactory.getProperty(ITX_FORM_TEMPLATE);
            formDocTemplateProp.setValue(formDocTemplate);
            docProps.add(formDocTemplateProp);

            doc.setProperties(docProps);
         }
      }
   }

   /**
    * Reads the form content as XML and follows the root element to its first object child, then to
    * that node's first formtemplate child, and returns the document whose id is the text of its id
    * child. No content, a null parse result, no formtemplate element or no id text each give null.
    */
   private static Document getDocumentFormTemplate(ObjectStore objectStore, Document form) throws Exception
   {
      Document template = null;
      TransportInputStream ret = form.getContent();
      if (ret != null)
      {
         org.w3c.dom.Document d = P8XMLUtil.getDocumentFromInputStream(ret);
         if (d == null)
            return template;
         Node n = P8XMLUtil.getChildNode(d.getDocumentElement(), "object");
         n = P8XMLUtil.getChildNode(n, "formtemplate");
         if (n == null)
            return template;
         String id = P8XMLUtil.getChildNodeText(n, "id");
         if (id != null)
         {
            template = (Document)objectStore.getObject(BaseObject.TYPE_DOCUMENT, id);
         }
      }
      return template;
   }

   /**
    * Makes the same link as connectDocumentFormData, but for a workflow-type form, and also sets
    * the launched workflow number on the document and creates a new form proxy. The proxy search
    * runs first, so a workflow number that already has a proxy fails with IllegalArgumentException
    * before anything is written. The proxy is created only after the document's properties are
    * set.
    */
   public static void connectWorkflowFormData(Session session,
                                              P8ObjectRef documentRef,
                                              P8ObjectRef formRef,
                                              String workflowNumber) throws Exception
   {
      if (documentRef != null && formRef != null)
      {
         if (documentRef.objectId == null && documentRef.versionId != null)
            throw new NullPointerException();
         if (formRef.objectId == null && formRef.versionId != null)
            throw new NullPointerException();

         checkForExistingFormProxy(session, documentRef, workflowNumber);

         ObjectStore objectStore = ObjectFactory.getObjectStore(documentRef.objectStoreName, session);
         // get the document by Id
         Document doc = (Document)objectStore.getObject(BaseObject.TYPE_DOCUMENT, documentRef.objectId);
         if (doc != null)
         {
            // test if the user has right on the document
            if ((doc.getAccessMask()&132499) != 132499)
               throw new RuntimeException();

            Properties docProps = ObjectFactory.getProperties();

            Document form = (Document)objectStore.getObject(BaseObject.TYPE_DOCUMENT, formRef.objectId);
            // set the FormPolicyLaunchedWorkflowNumber property
            String formType = form.getPropertyStringValue(FORM_TYPE);
            if (formType == null)
               throw new RuntimeException();
            // Mirror of the document case: forms with a null FormType and forms of type Document
            // are refused.
            if (formType.equals(P8FormUtil.TYPE_DOCUMENT))
               throw new RuntimeException();
            Property workflowNumberProp = ObjectFactory.getProperty(FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER);
            workflowNumberProp.setValue(workflowNumber);
            docProps.add(workflowNumberProp);

            // set the FormPolicy property
            Property workflowFormPolicyProp = ObjectFactory.getProperty(FORM_POLICY);
            workflowFormPolicyProp.setValue(form);
            docProps.add(workflowFormPolicyProp);

            // set the FormTemplate property
            Document workFormTemplate = getWorkflowFormTemplate(objectStore, form);
            Property formWorkTemplateProp = ObjectFactory.getProperty(ITX_FORM_TEMPLATE);
            formWorkTemplateProp.setValue(workFormTemplate);
            docProps.add(formWorkTemplateProp);

            doc.setProperties(docProps);
            // The proxy carries the same form and number, and it is this proxy that the search at
            // the start of later calls finds.
            createWorkflowFormProxy(session, documentRef.objectStoreName, form, workflowNumber);
         }
      }
   }

   /**
    * Selects workflow/maps/map and takes the first map whose name child reads Workflow, then walks
    * that map's steps/step in order. Step 0 is skipped, as is any step with no formtemplate child
    * or no id; the first remaining step's id is looked up. For steps 0, 1 and 2, where only step 2
    * names template T, T is returned.
    */
   private static Document getWorkflowFormTemplate(ObjectStore objectStore, Document form) throws Exception
   {
      Document template = null;
      TransportInputStream ret = form.getContent();
      if (ret != null)
      {
         org.w3c.dom.Document d = P8XMLUtil.getDocumentFromInputStream(ret);
         if (d == null)
            return template;
         ArrayList list = P8XMLUtil.getSelectNodeList(d.getDocumentElement(), "workflow/maps/map");
         Node n = P8XMLUtil.getChildNodeWithValue(list, "name", "Workflow");
         list = P8XMLUtil.getSelectNodeList(n, "steps/step");
         for (int i=0; i<list.size(); i++)
         {
            n = (Node)list.get(i);
            String id = P8XMLUtil.getChildNodeText(n, "stepid");
            if (id.equals("0"))
               continue;
            n = P8XMLUtil.getChildNode(n, "formtemplate");
            if (n == null)
               continue;
            id = P8XMLUtil.getChildNodeText(n, "id");
            if (id == null)
               continue;
            template = (Document)objectStore.getObject(BaseObject.TYPE_DOCUMENT, id);
            break;
         }
      }
      return template;
   }

   /**
    * Creates a custom object of the class given by the fixed class id, with FormPolicy set and,
    * when one is given, the workflow number. The returned ref records the store, the new id and
    * the type, and keeps the workflow number in its value map under workflowNumber.
    */
   private static P8ObjectRef createWorkflowFormProxy(Session session,
                                                      String objectStoreName,
                                                      Document form,
                                                      String workflowNumber) throws Exception
   {
      P8ObjectRef formProxyRef = new P8ObjectRef();
      Properties formProxyProps = ObjectFactory.getProperties();

      Property formDocProp = ObjectFactory.getProperty(FORM_POLICY);
      formDocProp.setValue(form);
      formProxyProps.add(formDocProp);

      if (workflowNumber != null)
      {
         Property workflowNumberProp = ObjectFactory.getProperty(FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER);
         workflowNumberProp.setValue(workflowNumber);
         formProxyProps.add(workflowNumberProp);

         formProxyRef.setValue("workflowNumber", workflowNumber);
      }

      Folder formProxyFolder = getFormProxyFolder(objectStoreName, session);

      ObjectStore objectStore = ObjectFactory.getObjectStore(objectStoreName, session);
      CustomObject co = (CustomObject)objectStore.createObject("{7FEAC4C8-CB63-41C1-B7DC-19C7AB9E1882}"
         , formProxyProps, null);
      // If no folder is returned, the proxy is left unfiled.
      if (formProxyFolder != null)
         co.file(formProxyFolder, true);

      formProxyRef.objectStoreName = objectStoreName;
      formProxyRef.objectId = co.getId();
      formProxyRef.objectType = "customobject";

      return formProxyRef;
   }

   /**
    * Looks the folder up by path and creates it when the lookup throws either exception type, so
    * the first proxy made in a store also creates its folder.
    */
   private static Folder getFormProxyFolder(String objectStoreName, Session session)
   {
      ObjectStore store = ObjectFactory.getObjectStore(objectStoreName, session);
      Folder fldr = null;
      try
      {
         fldr = (Folder)store.getObject(BaseObject.TYPE_FOLDER, "/Form Proxies");
      }
      catch (BadReferenceException e) // folder does not exist
      {
         fldr = createProxyFolder(store);
      }
      catch (BaseRuntimeException e)
      {
         fldr = createProxyFolder(store);
      }
      return fldr;
   }

   /**
    * Creates a hidden container folder under the root. Its name must match the /Form Proxies path
    * used by the lookup, or every later lookup would fail and try to create the folder again.
    */
   private static Folder createProxyFolder(ObjectStore store)
   {
      Folder fldr = null;
      Properties folderProperties = ObjectFactory.getProperties();

      Property fPropContainer = ObjectFactory.getProperty("IsHiddenContainer");
      fPropContainer.setValue(true);

      folderProperties.add(fPropContainer);

      fldr = store.getRootFolder().addSubFolder("Form Proxies", "FormProxyFolder", folderProperties, null);

      Permissions perms = fldr.getPermissions();
      // grant access to all authenticated users
      perms.add(ObjectFactory.getPermission(131121
                                          , 1
                                          , "#AUTHENTICATED-USERS"
                                          , 2001));
      fldr.setPermissions(perms);

      return fldr;
   }

   /**
    * Fails with IllegalArgumentException when any form proxy already carries this workflow number,
    * so links made here keep one proxy per number.
    */
   private static void checkForExistingFormProxy(Session session,
                                                 P8ObjectRef documentRef,
                                                 String workflowNumber) throws Exception
   {
      BaseObjects objects = executeFormProxySearch(session, documentRef.objectStoreName, workflowNumber);
      if (objects.size() > 0)
         throw new IllegalArgumentException();
   }

   /**
    * Uses the same request shape as the form data search, but over custom objects of class
    * FormProxy whose launched workflow number matches.
    */
   private static BaseObjects executeFormProxySearch(Session session,
                                                     String objectStoreName,
                                                     String workflowNumber) throws Exception
   {
      StringBuffer sb = new StringBuffer();

      sb.append("<request>");
      sb.append("\n");
      sb.append("<objectstores mergeoption='union'>");
      sb.append("\n");

      sb.append("<objectstore id='");
      sb.append(objectStoreName);
      sb.append("'/>");
      sb.append("\n");

      sb.append("</objectstores>");
      sb.append("\n");

      sb.append("<querystatement>");
      sb.append("select OIID, Id, ObjectType, FormPolicyLaunchedWorkflowNumber, FormPolicy");
      sb.append(" from customobject c");
      // The class name is inserted unquoted, as an identifier, while the number is inserted as a
      // quoted and escaped literal.
      sb.append(" where IsClass(c, ");
      sb.append(FORM_PROXY);
      sb.append(") and ");
      sb.append(FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER);
      sb.append(" = '");
      sb.append(escapeQueryValue(workflowNumber));
      sb.append("'");
      sb.append("</querystatement>");
      sb.append("\n");

      sb.append("<options maxrecords='1000' cursorlocation='client' objectasid='false' />");
      sb.append("\n");
      sb.append("</request>");

      return ObjectFactory.getSearch(session).singleObjectTypeExecute(sb.toString(), BaseObject.TYPE_CUSTOMOBJECT);
   }
}
