/*
 * Tests P8FormUtil.getFormData, which finds data documents by their
 * FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER in a named object store. It returns null, a single
 * P8ObjectRef, or a P8ObjectRef array. Configuration is initialised once from an empty temporary
 * folder, and every data document is created with the current platform's data MIME type. A single
 * match is returned whatever template id is passed. Several matches are narrowed to the one with
 * the given template, give null if none has it, or are all returned when no template id is given.
 */
package com.fentanix.eforms.api;

import static com.fentanix.eforms.api.RepositoryFixture.FULL_ACCESS;
import static com.fentanix.eforms.api.RepositoryFixture.STORE;
import static com.fentanix.eforms.api.RepositoryFixture.TEMPLATE_MIME_TYPE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fentanix.wcm.api.Document;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J22: P8FormUtil.getFormData finds the current data documents of a workflow number. */
class GetFormDataTest
{
   private static String dataMimeType;
   private RepositoryFixture repo;

   @BeforeAll
   static void configure(@TempDir Path dir)
   {
      // no configuration files: every setting takes its default
      Configuration.initialize(dir.toString());
      // Read after initialize because the platform follows the configuration; only documents of
      // this type are found as data.
      dataMimeType = Platform.getCurrent().getDataMimeType();
   }

   @BeforeEach
   void createRepository()
   {
      repo = new RepositoryFixture();
   }

   private Document dataDocument(String title, String workflowNumber, Document template)
   {
      return repo.document(dataMimeType, FULL_ACCESS, "<data/>", "DocumentTitle", title,
                           P8FormUtil.FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER, workflowNumber,
                           P8FormUtil.ITX_FORM_TEMPLATE, template);
   }

   private Object find(String templateId, String workflowNumber) throws Exception
   {
      return P8FormUtil.getFormData(repo.session, STORE, templateId, workflowNumber);
   }

   private static void assertRefersTo(Document doc, Object found)
   {
      P8ObjectRef ref = (P8ObjectRef)found;
      assertEquals(STORE, ref.objectStoreName);
      assertEquals(doc.getId(), ref.objectId);
      // The version id is the id of the document's version series, so the reference names the
      // series as well as this version.
      assertEquals(doc.getVersionSeries().getId(), ref.versionId);
      assertEquals(doc.getPropertyStringValue("DocumentTitle"), ref.objectLabel);
      assertEquals("document", ref.objectType);
   }

   @Test
   void oneMatchingDocumentGivesOneReference() throws Exception
   {
      Document template = repo.template("T");
      Document doc = dataDocument("Claim 7", "WF-7", template);
      dataDocument("Claim 8", "WF-8", template);
      Document quoted = dataDocument("Claim O'Brien", "O'Brien", null);

      assertRefersTo(doc, find(null, "WF-7"));
      // a different template id does not matter when only one document matches
      assertRefersTo(doc, find("{no such template}", "WF-7"));
      // the quote in the number is escaped in the query
      assertRefersTo(quoted, find(null, "O'Brien"));
   }

   @Test
   void severalMatchesAreNarrowedByTemplateOrAllReturned() throws Exception
   {
      Document t1 = repo.template("T1");
      Document t2 = repo.template("T2");
      Document untemplated = dataDocument("none", "WF-1", null);
      Document d1 = dataDocument("one", "WF-1", t1);
      Document d2 = dataDocument("two", "WF-1", t2);
      dataDocument("other number", "WF-2", t2);

      assertRefersTo(d2, find(t2.getId(), "WF-1"));
      assertRefersTo(d1, find(t1.getId(), "WF-1"));
      // T3 is a real template that no WF-1 document uses, so narrowing leaves nothing and the
      // result is null rather than all three.
      assertNull(find(repo.template("T3").getId(), "WF-1"));

      P8ObjectRef[] all = (P8ObjectRef[])find(null, "WF-1");
      String[] ids = new String[all.length];
      for (int i = 0; i < all.length; i++)
         ids[i] = all[i].objectId;
      // With no template id, all three WF-1 documents come back in creation order, the untemplated
      // one included; the WF-2 document is left out.
      assertArrayEquals(new String[] {untemplated.getId(), d1.getId(), d2.getId()}, ids);
      assertRefersTo(d2, all[2]);
   }

   @Test
   void nullOrUnknownStoreOrNullNumberGivesNull() throws Exception
   {
      dataDocument("Claim", "WF-1", null);

      // Each missing input gives null rather than an exception: a null store name, a null number,
      // and an unknown store.
      assertNull(P8FormUtil.getFormData(repo.session, null, null, "WF-1"));
      assertNull(find(null, null));
      assertNull(P8FormUtil.getFormData(repo.session, "NoSuchStore", null, "WF-1"));
   }

   @Test
   void onlyCurrentVersionsOfTheDataMimeTypeCount() throws Exception
   {
      Document first = dataDocument("Claim", "WF-5", null);
      // createVersion adds a newer version to the same series, so first should no longer count as
      // current.
      Document second = repo.store.createVersion(first.getVersionSeries(), RepositoryFixture.props("DocumentTitle", "Claim v2"), null);
      // same number, but not form data of the current platform
      repo.document(TEMPLATE_MIME_TYPE, FULL_ACCESS, "<x/>", "DocumentTitle", "not data",
                    P8FormUtil.FORM_POLICY_LAUNCHED_WORKFLOW_NUMBER, "WF-5");

      Object found = find(null, "WF-5");
      assertRefersTo(second, found);
      // Only the current version is found, and its version id is still the series id it shares
      // with first.
      assertEquals(first.getVersionSeries().getId(), ((P8ObjectRef)found).versionId);
   }
}
