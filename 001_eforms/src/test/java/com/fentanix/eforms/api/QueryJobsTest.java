/*
 * Runs the form query jobs through Form and Cell. SQL lookups, auto-increments and submits go to
 * an in-memory H2 database, and HTTP ones go to a local JDK HttpServer. configure runs once for
 * the class: it initialises Configuration, creates the tables and the sequence, and starts a
 * server. That server's one handler records each request in seen and replies with whatever answer
 * last stored. HTTP tests call atServer to set the form's Base cell to the server's port, call
 * answer before each query, and then inspect seen. The answer fields are static and shared across
 * tests, so every HTTP test sets them before its first request.
 */
package com.fentanix.eforms.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.fentanix.eforms.core.integration.interfaces.AutoIncrementProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** SQL, HTTP and deployment queries (lookups, auto-increments, submissions) through the public API. */
class QueryJobsTest
{
	/**
	 * Stays open for the whole class. With DB_CLOSE_DELAY=-1, H2 keeps the in-memory database
	 * alive after connections close, so the form's own connections through the DSN see these same
	 * tables.
	 */
	static Connection db;
	static HttpServer server;
	/**
	 * Written by the test thread in answer and read by the server's handler thread, hence
	 * volatile.
	 */
	static volatile int answerStatus;
	static volatile String answerType, answerBody;
	/** The last request: method, path and query, content type, then the body. */
	static volatile String seen;

	@BeforeAll
	static void configure() throws Exception
	{
		// The same folder as FormJobsTest: only the first initialisation in the JVM counts.
		Configuration.initialize(Path.of(QueryJobsTest.class.getResource("/config").toURI()).toString());
		// The database that the DSN "Orders" of config/eforms-preferences.xml names.
		db = DriverManager.getConnection("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1", "sa", "sa");
		// Two of the three customers are in region North, the row count the lookup tests expect.
		// order_no starting at 41 gives the lower bound the auto-increment tests check with >=,
		// since earlier tests in the run may already have drawn values. orders starts empty, so
		// the submit test can read back its own row.
		db.createStatement().execute("create table customer(name varchar(40), city varchar(40), region varchar(10));"
			+ "insert into customer values ('Bob', 'Bergen', 'North'), ('Ann', 'Oslo', 'North'), ('Cy', 'Rome', 'South');"
			+ "create sequence order_no start with 41; create table orders(no int, name varchar(40))");

		// Port 0 lets the operating system choose a free port; atServer reads the real port back
		// from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			// The body is read before replying, because it is both recorded in seen and, when
			// answerBody is null, sent back unchanged.
			byte[] in = exchange.getRequestBody().readAllBytes();
			seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(in, StandardCharsets.UTF_8);
			// A null answerBody echoes the request, which lets the xml submit test get its own
			// posted data back as the response.
			byte[] out = answerBody == null ? in : answerBody.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", answerType);
			// The length is declared up front as out.length, and exactly those bytes are written
			// before the exchange is closed.
			exchange.sendResponseHeaders(answerStatus, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
	}

	@BeforeEach
	void userContext()
	{
		// Runs FormJobsTest's per-test setup on a throwaway instance before each test here.
		new FormJobsTest().userContext();
	}

	@AfterAll
	static void stop()
	{
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	static Form form(String resource) throws Exception
	{
		return new Form(new Template(QueryJobsTest.class.getResource(resource).toURI().toString()));
	}

	/** Points the HTTP queries of a form of http.itx at the test's server. */
	static Form atServer(Form form)
	{
		form.getCell("Base").setValue(new Value("http://127.0.0.1:" + server.getAddress().getPort()));
		return form;
	}

	/** Sets the server's next answer; a null body echoes the request's body. */
	static void answer(int status, String type, String body)
	{
		answerStatus = status;
		answerType = type;
		answerBody = body;
	}

	@Test
	void sqlLookupReturnsEveryRowMappedOntoCells() throws Exception
	{
		Form form = form("/sql.itx");
		form.getCell("Region").setValue(new Value("North"));
		// With Region set to North, the lookup returns one Data per matching customer, and each
		// row exposes its columns under the cell names Name and City.
		QueryResponse response = form.getCell("Region").doLookup();
		assertEquals(QueryResponseType.Data, response.getType());
		Data[] rows = response.getData();
		assertEquals(2, rows.length);
		assertEquals("Ann", rows[0].getValue("Name").toString());
		assertEquals("Oslo", rows[0].getValue("City").toString());
		assertEquals("Bob", rows[1].getValue("Name").toString());
		assertEquals("Bergen", rows[1].getValue("City").toString());
	}

	@Test
	void autoIncrementsFillTheCellsFromTheDatabaseAndTheProvider() throws Exception
	{
		Form form = form("/sql.itx");
		form.doAutoIncrements();
		double orderNo = form.getCell("OrderNo").getValue().toNumber();
		assertTrue(orderNo >= 41, "" + orderNo);
		// Ticket comes from the Sequence provider. getNextValue pre-increments next, so the
		// expected value is rebuilt from next; for example the first call gives T1 while next is
		// 1.
		assertEquals("T" + Sequence.next, form.getCell("Ticket").getValueAsString());
		// A single-cell auto-increment draws the sequence again, so it yields exactly one more
		// than the value doAutoIncrements stored, e.g. 41 then 42. The new value is read from the
		// response's first data row.
		assertEquals(orderNo + 1, form.getCell("OrderNo").doAutoIncrement().getData()[0].getValue("OrderNo").toNumber());
	}

	@Test
	void queriesOfThe20LayoutRunAsTheirKind() throws Exception
	{
		// sql20.itx carries the same queries in the other layout; meeting the same expectations as
		// sql.itx shows they run as the same kinds.
		Form form = form("/sql20.itx");
		form.getCell("Region").setValue(new Value("North"));
		assertEquals(2, form.getCell("Region").doLookup().getData().length);
		form.doAutoIncrements();
		assertTrue(form.getCell("OrderNo").getValue().toNumber() >= 41);
	}

	@Test
	void sqlSubmitInsertsTheFormsValues() throws Exception
	{
		Form form = form("/sql.itx");
		form.getCell("OrderNo").setValue(new Value(7));
		// The quote in O'Brien makes the insert fail unless the value reaches the database intact,
		// so reading it back checks quoting as well as storage.
		form.getCell("Name").setValue(new Value("O'Brien"));
		// An SQL submit answers with a response holding no data rows.
		assertEquals(0, form.doSubmit().getData().length);
		ResultSet rows = db.createStatement().executeQuery("select no, name from orders");
		rows.next();
		assertEquals(7, rows.getInt(1));
		assertEquals("O'Brien", rows.getString(2));
	}

	@Test
	void sqlErrorsAreFormExceptions() throws Exception
	{
		// A bad statement: the driver's SQLException reaches the caller as the cause.
		FormException bad = assertThrows(FormException.class, () -> form("/sql.itx").getCell("Name").doLookup());
		// Both failures carry the type SqlError; only the bad statement is also checked for the
		// driver's exception as cause.
		assertEquals(FormExceptionType.SqlError, bad.getType());
		assertTrue(bad.getCause() instanceof SQLException);
		// A DSN that eforms-preferences.xml does not define.
		FormException dsn = assertThrows(FormException.class, () -> form("/sql.itx").getCell("City").doLookup());
		assertEquals(FormExceptionType.SqlError, dsn.getType());
	}

	@Test
	void httpLookupReadsEachResponseType() throws Exception
	{
		Form form = atServer(form("/http.itx"));
		Cell cell = form.getCell("CustId");
		cell.setValue(new Value("C1"));

		// The response type follows the Content-Type alone: name=value text lines, the cells
		// format, formData XML, HTML, script, and then an error status.
		answer(200, "text/plain; charset=UTF-8", "Name=Ann\r\n");
		assertEquals("Ann", cell.doLookup().getData()[0].getValue("Name").toString());
		// The cell's value C1 travels in the query string of a GET to /lookup.
		assertTrue(seen.startsWith("GET /lookup?id=C1 "), seen);
		answer(200, "text/x-eforms-cells", "Name=Bob");
		assertEquals("Bob", cell.doLookup().getData()[0].getValue("Name").toString());
		// Each instance element of the formData XML becomes one Data, in document order, so
		// rows[1] holds Di.
		answer(200, "text/xml", "<formData version=\"2\"><model><string name=\"Name\"/></model>"
			+ "<instance index=\"1\"><Name>Cy</Name></instance><instance index=\"2\"><Name>Di</Name></instance></formData>");
		Data[] rows = cell.doLookup().getData();
		assertEquals(2, rows.length);
		assertEquals("Di", rows[1].getValue("Name").toString());

		answer(200, "text/html", "<p>found</p>");
		QueryResponse html = cell.doLookup();
		assertEquals(QueryResponseType.Html, html.getType());
		assertEquals("<p>found</p>", html.getText());
		answer(200, "text/x-eforms-script-javascript", "alert(1)");
		assertEquals(QueryResponseType.JavaScript, cell.doLookup().getType());

		answer(500, "text/plain", "down");
		// The 500 status does not come back as a response; it surfaces as a FormException of type
		// HttpError.
		FormException ex = assertThrows(FormException.class, () -> cell.doLookup());
		assertEquals(FormExceptionType.HttpError, ex.getType());
	}

	@Test
	void httpAutoIncrementFillsTheCell() throws Exception
	{
		Form form = atServer(form("/http.itx"));
		answer(200, "text/plain", "42");
		form.doAutoIncrements();
		// The plain-text body 42 becomes the numeric value 42.0 of OrderNo, and seen shows the
		// request was a GET to /next.
		assertEquals(42.0, form.getCell("OrderNo").getValue().toNumber());
		assertTrue(seen.startsWith("GET /next "), seen);
	}

	@Test
	void httpSubmitPostsLikeABrowserOrAsXml() throws Exception
	{
		Form form = atServer(form("/http.itx"));
		form.getCell("CustId").setValue(new Value("C1"));
		form.getCell("Name").setValue(new Value("Ann"));
		answer(200, "text/plain", "saved");
		QueryResponse plain = form.doSubmit();
		assertEquals(QueryResponseType.Plain, plain.getType());
		assertEquals("saved", plain.getText());
		// The likeBrowser submit is a multipart POST: each listed cell is its own form field.
		assertTrue(seen.startsWith("POST /submit multipart/form-data"), seen);
		// Each listed cell is a part with its value after the part's headers.
		assertTrue(seen.matches("(?s).*name=\"CustId\"\r\n([^\r]+\r\n)*\r\nC1\r\n.*name=\"Name\"\r\n([^\r]+\r\n)*\r\nAnn\r\n.*"), seen);
		// Besides the fields, the whole form data is posted as a file part named
		// x-informed-data.ifx whose XML holds the cell elements, such as Name.
		assertTrue(seen.contains("filename=\"x-informed-data.ifx\""), seen);
		assertTrue(seen.contains("<Name>Ann</Name>"), seen);

		Path xml = Files.createTempFile("http-xml", ".itx");
		// Replacing likeBrowser with xml in a copy of http.itx switches the submit method. The
		// copy is written to a temp file because templates load by URI.
		Files.writeString(xml, Files.readString(Path.of(QueryJobsTest.class.getResource("/http.itx").toURI())).replace("likeBrowser", "xml"));
		form = atServer(new Form(new Template(xml.toUri().toString())));
		form.getCell("Name").setValue(new Value("Bob"));
		// The server answers with the posted data XML.
		answer(200, "text/xml", null);
		QueryResponse data = form.doSubmit();
		// The xml submit posts the data document itself, as text/xml in UTF-8.
		assertTrue(seen.startsWith("POST /submit text/xml; charset=UTF-8"), seen);
		// Because the server echoes the body, the response data is the submitted form, so Name
		// reads back as Bob.
		assertEquals("Bob", data.getData()[0].getValue("Name").toString());
	}

	/** The deployment auto-increment provider that config/eforms-integration.xml names. */
	public static class Sequence implements AutoIncrementProvider
	{
		/**
		 * Counts the values handed out; it is static so the test can predict the Ticket value
		 * without a reference to the provider instance.
		 */
		static int next;

		public boolean isSupported()
		{
			return true;
		}

		public String getNextValue()
		{
			// Pre-increment makes the first value T1 and leaves next equal to the number just
			// returned.
			return "T" + ++next;
		}
	}
}
