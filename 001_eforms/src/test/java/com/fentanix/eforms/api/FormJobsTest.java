/*
 * Runs the library's jobs through its public API, as a caller would. The configuration folder is
 * set once per JVM, and each test gets a user context with a US locale, UTC and a user name. Most
 * tests then build a fresh sample form from a template plus merged data. From there they check
 * platform lookup, template loading, calculation, validation, data export and re-reading, renderer
 * help commands, printer lookup, parsing by cell format, function edge cases and merged rows that
 * feed column sums.
 */
package com.fentanix.eforms.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The library's jobs through the public API, as a caller uses them. */
class FormJobsTest
{
	/**
	 * Set once in configure and read by sampleForm and several tests.
	 */
	static String templateUri;

	@BeforeAll
	static void configure() throws Exception
	{
		// Only the first initialisation in the JVM counts, so every test class names the same folder.
		Configuration.initialize(Path.of(FormJobsTest.class.getResource("/config").toURI()).toString());
		// Passed to Template as a file URI string; templateLoadsFromAFileUri relies on that form.
		templateUri = FormJobsTest.class.getResource("/sample.itx").toURI().toString();
	}

	@BeforeEach
	void userContext()
	{
		// The US locale is what the expected texts assume, such as "12/25/2024" and "1,234" in
		// generalTextIsParsedByTheCellFormat.
		Hashtable context = Context.getCurrent();
		context.put("locale", Locale.US);
		context.put("timeZone", TimeZone.getTimeZone("UTC"));
		context.put("username", "tester");
	}

	/**
	 * Each call builds a new form, so values one test sets never reach another.
	 */
	static Form sampleForm()
	{
		Form form = new Form(new Template(templateUri));
		form.merge(new Data(FormJobsTest.class.getResourceAsStream("/sample.ifx")), true);
		return form;
	}

	@Test
	void platformsAreLookedUpByIdAndMimeType()
	{
		Platform current = Platform.getCurrent();
		assertEquals("filenet", current.getID());
		assertSame(current, Platform.get("filenet"));
		assertSame(current, Platform.getByTemplateMimeType(current.getTemplateMimeType()));
		// An unknown ID yields null from find but an InvalidArgument exception from get.
		assertNull(Platform.find("unknown"));
		FormException ex = assertThrows(FormException.class, () -> Platform.get("unknown"));
		assertEquals(FormExceptionType.InvalidArgument, ex.getType());
	}

	@Test
	void templateLoadsFromAFileUri()
	{
		Form form = new Form(new Template(templateUri));
		assertEquals("SAMPLE-ORDER", form.getTemplateID());
		assertEquals("Sample Order Form", form.getTemplateName());
		assertEquals("Order entry page", form.getPage("Page1").getDescription());
	}

	@Test
	void mergedDataIsCalculatedAndChoicesAreThere()
	{
		Form form = sampleForm();
		assertEquals("Jane Doe", form.getCell("CustomerName").getValueAsString());
		assertEquals(5.0, form.getCell("Total").getValue().toNumber());
		assertArrayEquals(new String[] { "Red", "Green", "Blue" }, form.getCell("Color").getChoiceList().getChoices());
		assertEquals("Gadget", form.getCell("ItemDesc").getValueAsString(1));

		form.getCell("Qty2").setValue(new Value(10));
		// Setting Qty2 to 10 moves Total from 5 to 12 with no explicit calculate call, so the form
		// recalculates when a cell is set.
		assertEquals(12.0, form.getCell("Total").getValue().toNumber());
	}

	@Test
	void validationReportsRequiredCellsAndFailedChecks()
	{
		Form form = sampleForm();
		// The merged sample data must validate first, so each later failure comes from the change
		// made just before it.
		form.validate(false);

		form.getCell("Qty1").setValue(new Value(-1));
		FormException check = assertThrows(FormException.class, () -> form.validate(false));
		assertEquals(FormExceptionType.CheckCalculationError, check.getType());

		// Qty1 is set back to a valid value so the only remaining failure is the cleared required
		// name.
		form.getCell("Qty1").setValue(new Value(1));
		form.getCell("CustomerName").clear();
		FormException required = assertThrows(FormException.class, () -> form.validate(false));
		assertEquals(FormExceptionType.EntryTypeRequired, required.getType());
	}

	@Test
	void exportedDataReadsBackWithTheSameValues()
	{
		Form form = sampleForm();
		form.getCell("Qty1").setValue(new Value(7));
		InputStream xml = new ByteArrayInputStream(form.getDataXml().getBytes(StandardCharsets.UTF_8));

		Data data = new Data(xml);
		assertEquals("Jane Doe", data.getValue("CustomerName").toString());
		assertEquals(7.0, data.getValue("Qty1").toNumber());
		// With Qty1 at 7 the exported Total is 10, so the export carries calculated values, not
		// just entered ones.
		assertEquals(10.0, data.getValue("Total").toNumber());
		assertTrue(data.getValue("Urgent").toBoolean());
		// Dates and times are compared as canonical strings, which do not depend on the cell's
		// display format.
		assertEquals(form.getCell("OrderDate").getValue().toCanonicalString(), data.getValue("OrderDate").toCanonicalString());
		assertEquals(form.getCell("DueTime").getValue().toCanonicalString(), data.getValue("DueTime").toCanonicalString());
		assertTrue(data.isColumn("ItemDesc"));
		assertEquals("Widget", data.getValues("ItemDesc")[0].toString());
		assertEquals("Gadget", data.getValues("ItemDesc")[1].toString());
	}

	@Test
	void runtimeCellsAreExportedAndNamesStayUnique()
	{
		Form form = sampleForm();
		Data extra = new Data();
		extra.setValue("Notes", new Value("call first"));
		form.merge(extra, true);
		// An empty cell name is rejected with InvalidArgument.
		FormException invalid = assertThrows(FormException.class, () -> form.createCell("", new Value("x")));
		assertEquals(FormExceptionType.InvalidArgument, invalid.getType());

		String xml = form.getDataXml();
		// Two exports of an unchanged form give identical text.
		assertEquals(xml, form.getDataXml());
		Data exported = new Data(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("call first", exported.getValue("Notes").toString());
		assertEquals("Jane Doe", exported.getValue("CustomerName").toString());

		Data clashing = new Data();
		clashing.setValue("AB", new Value("one"));
		clashing.setValue("A B", new Value("two"));
		clashing.setValue("AB1", new Value("three"));
		// "AB", "A B" and "AB1" must each read back with their own value after the XML round trip.
		Data read = new Data(new ByteArrayInputStream(clashing.getXml().getBytes(StandardCharsets.UTF_8)));
		assertEquals("one", read.getValue("AB").toString());
		assertEquals("two", read.getValue("A B").toString());
		assertEquals("three", read.getValue("AB1").toString());
	}

	@Test
	void builtInCommandsFollowTheRenderersForm() throws Exception
	{
		Path otherHelp = Files.createTempFile("otherhelp", ".itx");
		String itx = new String(Files.readAllBytes(Path.of(FormJobsTest.class.getResource("/sample.itx").toURI())), StandardCharsets.UTF_8);
		// A copy of the sample template whose helpURL is replaced, so the help command can be seen
		// to follow the renderer's current form.
		Files.write(otherHelp, itx.replaceAll("<helpURL>[^<]*</helpURL>", "<helpURL>http://example.invalid/other</helpURL>").getBytes(StandardCharsets.UTF_8));

		Form form = sampleForm();
		HtmlFormRenderer renderer = new HtmlFormRenderer(form);
		assertSame(form, renderer.getForm());
		assertEquals("help", ((ToolbarButton) renderer.getBuiltInToolbarItems().get("help")).getCommandName());
		assertEquals("http://example.invalid/help/sample-order", helpUrl(renderer));
		// After setForm the help command reports the new template's URL, not the one read from the
		// first form.
		renderer.setForm(new Form(new Template(otherHelp.toUri().toString())));
		assertEquals("http://example.invalid/other", helpUrl(renderer));
	}

	static String helpUrl(HtmlFormRenderer renderer)
	{
		// The built-in "help" command is cast to HttpCommand to read its URL.
		return ((HttpCommand) renderer.getBuiltInCommands().get("help")).getUrl();
	}

	@Test
	void printerWhoseSystemNameNoServiceHasIsNotFound()
	{
		PrintRenderer printer = new PrintRenderer(sampleForm());
		printer.setPrinterName("Elsewhere");
		// render wraps the lookup failure; the test checks the cause's type and exact message.
		FormException failed = assertThrows(FormException.class, printer::render);
		FormException notFound = (FormException) failed.getCause();
		assertEquals(FormExceptionType.ConfigurationError, notFound.getType());
		assertEquals("The printer \"Elsewhere\" was not found.", notFound.getMessage());
	}

	@Test
	void generalTextIsParsedByTheCellFormat()
	{
		Form form = sampleForm();
		Cell date = form.getCell("OrderDate");
		// General style reads month first under the US locale, and the canonical form is
		// year-month-day.
		date.setValueFromString("12/25/2024", FormatStyle.General);
		assertEquals("2024-12-25", date.getValueAsString(FormatStyle.Canonical));
		assertEquals("12/25/2024", date.getValueAsString(FormatStyle.General));

		Cell time = form.getCell("DueTime");
		time.setValueFromString("09:05", FormatStyle.General);
		assertEquals("09:05:00", time.getValueAsString(FormatStyle.Canonical));
		// Canonical adds the seconds ("09:05:00"), while Cell style uses the cell's own format
		// ("09:05").
		assertEquals("09:05", time.getValueAsString(FormatStyle.Cell));

		Cell total = form.getCell("Qty2");
		// The group separator in "1,234" is accepted and dropped from the canonical "1234".
		total.setValueFromString("1,234", FormatStyle.General);
		assertEquals("1234", total.getValueAsString(FormatStyle.Canonical));
		// A format without a negative section shows the minus sign.
		total.setValue(new Value(-5));
		assertEquals("-5", total.getValueAsString(FormatStyle.Cell));
	}

	@Test
	void functionsCalculateTheirEdgeCases()
	{
		// Some of these cases looped forever, so the form is calculated in a thread of its own with a time limit.
		Form form = assertTimeoutPreemptively(Duration.ofSeconds(30), () ->
		{
			// The lambda runs on a thread other than the one set up by @BeforeEach, so the user
			// context is set again here.
			userContext();
			return new Form(new Template(FormJobsTest.class.getResource("/calculations.itx").toURI().toString()));
		});
		assertEquals("4", form.getCell("WorkDays").getValueAsString());
		assertEquals("one hundred million twelve thousand three hundred", form.getCell("SpellNumber").getValueAsString());
		// DateTimeForm is expected to calculate to an empty string.
		assertEquals("", form.getCell("DateTimeForm").getValueAsString());
		assertEquals("100", form.getCell("CharForm").getValueAsString());
	}

	@Test
	void mergedRowsOfACalculatedColumnReachTheCellsThatSumIt() throws Exception
	{
		Form form = new Form(new Template(FormJobsTest.class.getResource("/invoice.itx").toURI().toString()));
		form.merge(new Data(FormJobsTest.class.getResourceAsStream("/invoice.ifx")), true);
		// The int selects a row from zero, as getValueAsString(1) gives the second row "Gadget"
		// earlier, so this is the third merged row's Amount.
		assertEquals("43.50", form.getCell("Amount").getValueAsString(2));
		// Subtotal must include the merged rows of the calculated column, not only the template's
		// own rows.
		assertEquals("51.70", form.getCell("Subtotal").getValueAsString());
		assertEquals("46.53", form.getCell("Net").getValueAsString());
	}
}
