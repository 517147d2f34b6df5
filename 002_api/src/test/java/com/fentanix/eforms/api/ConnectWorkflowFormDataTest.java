/*
 * Tests P8FormUtil.connectWorkflowFormData, which links a document to a workflow policy under a
 * workflow number and files a FormProxy custom object in the /Form Proxies folder. Each test gets
 * a fresh repository with four templates and a document. The policy's second map, named Workflow,
 * lists steps 0 to 3. The tests check the three properties set on the document, and the proxy and
 * its folder, which is created hidden and open to authenticated users, or reused if it already
 * exists. They also check that a repeated workflow number is refused, and that a document-type
 * policy is refused with nothing changed.
 */
package com.fentanix.eforms.api;

import static com.fentanix.eforms.api.RepositoryFixture.FULL_ACCESS;
import static com.fentanix.eforms.api.RepositoryFixture.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.wcm.api.BadReferenceException;
import com.fentanix.wcm.api.BaseObject;
import com.fentanix.wcm.api.BaseObjects;
import com.fentanix.wcm.api.CustomObject;
import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.Permissions;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J22: P8FormUtil.connectWorkflowFormData links a document to a workflow form and makes a FormProxy. */
class ConnectWorkflowFormDataTest
{
   private static final String POLICY_MIME_TYPE = "application/x-test-formpolicy";
   private static final String PROXY_FOLDER = "/Form Proxies";

   private RepositoryFixture repo;
   private Document launchTemplate;
   private Document step0Template;
   private Document step2Template;
   private Document step3Template;
   private Document doc;

   @BeforeEach
   void createRepository()
   {
      repo = new RepositoryFixture();
      launchTemplate = repo.template("Launch");
      step0Template = repo.template("Step 0");
      step2Template = repo.template("Step 2");
      step3Template = repo.template("Step 3");
      doc = repo.document("application/pdf", FULL_ACCESS, null, "DocumentTitle", "Invoice");
   }

   private static String step(String stepId, Document template)
   {
      // A null template gives a step without a formtemplate element, like step 1 of the Workflow
      // map.
      return "<step><stepid>" + stepId + "</stepid>"
             + (template != null ? "<formtemplate><id>" + template.getId() + "</id></formtemplate>" : "")
             + "</step>";
   }

   /** The Workflow map is not the first one; its step 0 and step 1 (no template) are passed over. */
   private Document form(String formType)
   {
      // Traced choice: the Launch map is passed over, and so are step 0 and the template-less step
      // 1 of Workflow. That makes step 2's template the one set on the document; step 3 qualifies
      // too but must not win.
      String content = "<formpolicy><workflow><maps>"
                       + "<map><name>Launch</name><steps>" + step("1", launchTemplate) + "</steps></map>"
                       + "<map><name>Workflow</name><steps>" + step("0", step0Template) + step("1", null)
                       + step("2", step2Template) + step("3", step3Template) + "</steps></map>"
                       + "</maps></workflow></formpolicy>";
      return repo.document(POLICY_MIME_TYPE, FULL_ACCESS, content, "DocumentTitle", "Approval",
                           P8FormUtil.FORM_TYPE, formType);
   }

   private BaseObjects proxies()
   {
      // getObject throws BadReferenceException when the folder does not exist, which
      // refusesADocumentTypeForm relies on.
      return ((Folder)repo.store.getObject(BaseObject.TYPE_FOLDER, PROXY_FOLDER)).getContainees();
   }

   @Test
   void setsTheThreePropertiesAndFilesAProxyInANewHiddenFolder() throws Exception
   {
      Document form = form(P8FormUtil.TYPE_WORKFLOW);

      P8FormUtil.connectWorkflowFormData(repo.session, ref(doc), ref(form), "WF-1");

      assertEquals("WF-1", doc.getPropertyValue(P8FormUtil.FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER));
      assertSame(form, doc.getPropertyValue(P8FormUtil.FORM_POLICY));
      assertSame(step2Template, doc.getPropertyValue(P8FormUtil.ITX_FORM_TEMPLATE));

      Folder folder = (Folder)repo.store.getObject(BaseObject.TYPE_FOLDER, PROXY_FOLDER);
      // The new folder must be a hidden container.
      assertEquals(Boolean.TRUE, folder.getPropertyValue("IsHiddenContainer"));
      Permissions perms = folder.getPermissions();
      boolean granted = false;
      // One permission entry naming #AUTHENTICATED-USERS anywhere in the list is enough to pass.
      for (int i = 0; i < perms.size(); i++)
         granted |= "#AUTHENTICATED-USERS".equals(perms.get(i).getGranteeName());
      assertTrue(granted);

      BaseObjects proxies = proxies();
      assertEquals(1, proxies.size());
      CustomObject proxy = (CustomObject)proxies.get(0);
      // The proxy repeats the document's policy and workflow number.
      assertSame(form, proxy.getPropertyValue(P8FormUtil.FORM_POLICY));
      assertEquals("WF-1", proxy.getPropertyValue(P8FormUtil.FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER));
   }

   @Test
   void filesInAnExistingProxyFolder() throws Exception
   {
      // A folder already present at the same path is reused; its single containee after the call
      // shows the proxy was filed there.
      Folder existing = repo.store.getRootFolder().addSubFolder("Form Proxies", "FormProxyFolder",
                                                               RepositoryFixture.props(), null);

      P8FormUtil.connectWorkflowFormData(repo.session, ref(doc), ref(form(P8FormUtil.TYPE_WORKFLOW)), "WF-1");

      assertEquals(1, existing.getContainees().size());
   }

   @Test
   void aSecondCallWithTheSameNumberIsRefused() throws Exception
   {
      Document form = form(P8FormUtil.TYPE_WORKFLOW);
      Document other = repo.document("application/pdf", FULL_ACCESS, null, "DocumentTitle", "Other");
      P8FormUtil.connectWorkflowFormData(repo.session, ref(doc), ref(form), "WF-1");

      // A number already linked to this policy is refused with IllegalArgumentException before
      // anything changes. The other document stays unlinked and there is still one proxy; the
      // fresh number WF-2 then succeeds, giving two.
      assertThrows(IllegalArgumentException.class,
                   () -> P8FormUtil.connectWorkflowFormData(repo.session, ref(other), ref(form), "WF-1"));
      assertNull(other.getPropertyValue(P8FormUtil.FORM_POLICY));
      assertEquals(1, proxies().size());

      P8FormUtil.connectWorkflowFormData(repo.session, ref(other), ref(form), "WF-2");
      assertEquals("WF-2", other.getPropertyValue(P8FormUtil.FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER));
      assertEquals(2, proxies().size());
   }

   @Test
   void refusesADocumentTypeForm() throws Exception
   {
      Document form = form(P8FormUtil.TYPE_DOCUMENT);

      assertThrows(RuntimeException.class,
                   () -> P8FormUtil.connectWorkflowFormData(repo.session, ref(doc), ref(form), "WF-1"));
      assertNull(doc.getPropertyValue(P8FormUtil.FORM_POLICY));
      assertNull(doc.getPropertyValue(P8FormUtil.FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER));
      // The refusal comes before any folder work, so the proxy folder was never created.
      assertThrows(BadReferenceException.class,
                   () -> repo.store.getObject(BaseObject.TYPE_FOLDER, PROXY_FOLDER));
   }
}
