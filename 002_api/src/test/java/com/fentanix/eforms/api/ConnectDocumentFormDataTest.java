/*
 * Tests P8FormUtil.connectDocumentFormData on a fresh RepositoryFixture for each test. Each test
 * has a target document, a template, and a policy document whose XML content names that template
 * by id. A successful call sets the document's FORM_POLICY to the policy and its ITX_FORM_TEMPLATE
 * to the template named in the content. A workflow-type or untyped policy, or a document lacking
 * the required access, must be refused with both properties left unset.
 */
package com.fentanix.eforms.api;

import static com.fentanix.eforms.api.RepositoryFixture.FULL_ACCESS;
import static com.fentanix.eforms.api.RepositoryFixture.ref;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fentanix.wcm.api.Document;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J22: P8FormUtil.connectDocumentFormData links a document to a document-type form. */
class ConnectDocumentFormDataTest
{
   private static final String POLICY_MIME_TYPE = "application/x-test-formpolicy";

   private RepositoryFixture repo;
   private Document template;
   private Document doc;

   @BeforeEach
   void createRepository()
   {
      repo = new RepositoryFixture();
      template = repo.template("Template");
      doc = repo.document("application/pdf", FULL_ACCESS, null, "DocumentTitle", "Invoice");
   }

   private Document form(String formType)
   {
      // The template is named only through this id inside the policy's XML, so a matching
      // ITX_FORM_TEMPLATE shows that the content was read.
      String content = "<formpolicy><object><formtemplate><id>" + template.getId()
                       + "</id></formtemplate></object></formpolicy>";
      return repo.document(POLICY_MIME_TYPE, FULL_ACCESS, content, "DocumentTitle", "Policy",
                           P8FormUtil.FORM_TYPE, formType);
   }

   private static void assertUnlinked(Document doc)
   {
      assertNull(doc.getPropertyValue(P8FormUtil.FORM_POLICY));
      assertNull(doc.getPropertyValue(P8FormUtil.ITX_FORM_TEMPLATE));
   }

   @Test
   void setsFormPolicyAndTheTemplateNamedByTheFormContent() throws Exception
   {
      Document form = form(P8FormUtil.TYPE_DOCUMENT);

      P8FormUtil.connectDocumentFormData(repo.session, ref(doc), ref(form));

      // assertSame checks that the properties hold these very repository objects, not equal
      // copies.
      assertSame(form, doc.getPropertyValue(P8FormUtil.FORM_POLICY));
      assertSame(template, doc.getPropertyValue(P8FormUtil.ITX_FORM_TEMPLATE));
   }

   @Test
   void refusesWorkflowFormsAndFormsWithoutType() throws Exception
   {
      assertThrows(RuntimeException.class,
                   () -> P8FormUtil.connectDocumentFormData(repo.session, ref(doc), ref(form(P8FormUtil.TYPE_WORKFLOW))));
      assertUnlinked(doc);

      assertThrows(RuntimeException.class,
                   () -> P8FormUtil.connectDocumentFormData(repo.session, ref(doc), ref(form(null))));
      assertUnlinked(doc);
   }

   @Test
   void refusesADocumentWithoutTheNeededAccess() throws Exception
   {
      // Clearing bit 0x10 leaves a mask one right short of FULL_ACCESS, which is enough for the
      // call to refuse the document.
      Document readOnly = repo.document("application/pdf", FULL_ACCESS & ~0x10, null, "DocumentTitle", "Locked");

      assertThrows(RuntimeException.class,
                   () -> P8FormUtil.connectDocumentFormData(repo.session, ref(readOnly), ref(form(P8FormUtil.TYPE_DOCUMENT))));
      assertUnlinked(readOnly);
   }
}
