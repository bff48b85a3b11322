/*
 * Runs the template processor end to end over one fixed data document of three items. Each test
 * builds a template as a string, runs it through a new Processor and compares the serialized root
 * element of the output. The two run helpers share that setup. write puts stylesheets, data files
 * and repository templates under a per-test temporary folder. Only the first test turns double
 * quotes into single ones before comparing; the others match the serialized form as it is.
 */
package com.ixnovia.xrt.process;

import static org.junit.Assert.*;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.xrt.XRTException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessorTest {

	/**
	 * Declares the xrt prefix for instructions, xrtx for extensions and a for namespace aliases;
	 * every template root appends it.
	 */
	private static final String NS = " xmlns:xrt='http://www.ixnovia.com/2002/xrt'"
			+ " xmlns:xrtx='http://www.ixnovia.com/2004/xrtx' xmlns:a='http://www.ixnovia.com/2006/nsalias'";
	/**
	 * Three i elements with n from 1 to 3 and text a to c, so count(/d/i) is 3, which the
	 * processor writes as 3.0.
	 */
	private static final String DATA = "<d><i n='1'>a</i><i n='2'>b</i><i n='3'>c</i></d>";
	/**
	 * ri(0) is the index of the innermost repeating element, so inside a repeatable element this
	 * expands to a, then b, then c.
	 */
	private static final String ITEM = "<xrt:expansion xrt:select='/d/i[ri(0)]/text()'/>";

	/**
	 * Each test gets a fresh directory that is removed afterwards, so files made by write do not
	 * reach other tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String run(String template, XPathLibrary library) throws Exception {
		// The data is parsed anew on every call; start takes the parsed template and returns the
		// output document.
		Processor p = new Processor(new JaxenSourceData(DocumentHelper.parseText(DATA)), null, library);
		return p.start(DocumentHelper.parseText(template)).getRootElement().asXML();
	}

	private static String run(String template) throws Exception {
		return run(template, null);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Creates intermediate directories such as repo/n for a nested template; the result is
		// ignored because the folder may already exist.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void processesRepeatableRowsAttributeQueriesAndAliases() throws Exception {
		// The entry is stored to bytes and a second library is loaded from them, so alias lookup
		// is tested through store and load.
		XMLXPathLibrary written = new XMLXPathLibrary();
		written.putEntry("item", "/d/i[ri(0)]/text()");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		written.store(out);
		XPathLibrary library = new XMLXPathLibrary(new ByteArrayInputStream(out.toByteArray()));

		// row carries involve, so the whole row element repeats once per item, and the braces in
		// attribute n are evaluated per cycle to 1, 2 and 3; no xrt attributes are left in the
		// output.
		assertEquals("<t><h>3.0</h><row n='1'><c>a</c></row><row n='2'><c>b</c></row><row n='3'><c>c</c></row></t>",
				run("<t" + NS + "><h><xrt:expansion xrt:select='count(/d/i)'/></h>"
						+ "<row xrt:repeatable='true' xrt:involve='true' n='{/d/i[ri(0)]/@n}'>"
						+ "<c><xrt:expansion xrt:select='{item}'/></c></row></t>", library).replace('"', '\''));
	}

	@Test
	public void repeatableSeparatorMaximumMinimumAndInvolve() throws Exception {
		// Without involve only the content repeats inside one element: s gives a,b,c; max 2 stops
		// m after b; min 5 runs n five times, and the two cycles past the data use the expansion's
		// body '-'; with involve whole v copies repeat, with ; between them.
		assertEquals("<t><s>a,b,c</s><m>a,b</m><n>a,b,c,-,-</n><v>a</v>;<v>b</v>;<v>c</v></t>",
				run("<t" + NS + "><s xrt:repeatable='true' xrt:sep=','>" + ITEM + "</s>"
						+ "<m xrt:repeatable='true' xrt:sep=',' xrt:max='2'>" + ITEM + "</m>"
						+ "<n xrt:repeatable='true' xrt:sep=',' xrt:min='5'>"
						+ "<xrt:expansion xrt:select='/d/i[ri(0)]/text()'>-</xrt:expansion></n>"
						+ "<v xrt:repeatable='true' xrt:involve='true' xrt:sep=';'>" + ITEM + "</v></t>"));
	}

	@Test
	public void includeAndExcludeIncludingLastCycle() throws Exception {
		// xrt:last() holds only on the final cycle, so s comes between items but not after c, and
		// e comes only after c; outside a repeat, yes and yes2 are kept while no and no2 are
		// dropped.
		assertEquals("<t><v>a<s/>b<s/>c<e/></v><yes/><yes2/></t>",
				run("<t" + NS + "><v xrt:repeatable='true'>" + ITEM
						+ "<s xrt:exclude='xrt:last()'/><e xrt:include='xrt:last()'/></v>"
						+ "<yes xrt:include='count(/d/i) = 3'/><no xrt:include='count(/d/i) = 2'/>"
						+ "<yes2 xrt:exclude='count(/d/i) = 2'/><no2 xrt:exclude='count(/d/i) = 3'/></t>"));
	}

	@Test
	public void blockIsFlattenedAndTargetVariableIsReadLater() throws Exception {
		// The block element is dropped and its children written in its place; the expansion with
		// xrt:target writes nothing and stores b in $v, which is read inside the block and later
		// in p.
		assertEquals("<t><x/>b<y/><p>b!</p></t>",
				run("<t" + NS + "><xrt:block><x/><xrt:expansion xrt:select='string(/d/i[2])' xrt:target='$v'/>"
						+ "<xrt:expansion xrt:select='$v'/><y/></xrt:block>"
						+ "<p><xrt:expansion xrt:select=\"concat($v, '!')\"/></p></t>"));
	}

	@Test
	public void namespaceAliasWritesElementsAndAttributesInTargetNamespace() throws Exception {
		// a:o maps prefix o from urn:in to urn:out, so o:t, o:c and attribute o:k come out in
		// urn:out, while p, in no namespace, is left as it is.
		assertEquals("<o:t xmlns:o=\"urn:out\" o:k=\"v\"><o:c/><p/></o:t>",
				run("<o:t xmlns:o='urn:in'" + NS + " a:o='urn:out' o:k='v'><o:c/><p/></o:t>"));
	}

	@Test
	public void extensionOutputTakesTheExtensionElementsPlace() throws Exception {
		// The stylesheet turns the root's i children into a list; its input is the outer expansion
		// of /d/i, so a, b and c become li items.
		File xsl = write("s.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='/*'><ul><xsl:for-each select='i'><li><xsl:value-of select='.'/></li>"
				+ "</xsl:for-each></ul></xsl:template></xsl:stylesheet>");
		File data = write("e.xml", "<e><x>one</x><x>two</x></e>");
		// the embedded template's instructions are written in an aliased namespace, so that the
		// outer processor passes them on to the xrt extension
		assertEquals("<t><ul><li>a</li><li>b</li><li>c</li></ul><l>one two</l><z/></t>",
				run("<t" + NS + " xmlns:x='urn:x' a:x='http://www.ixnovia.com/2002/xrt'>"
						+ "<xrtx:xslt template='" + xsl.getPath() + "'><xrt:expansion xrt:select='/d/i'/></xrtx:xslt>"
						+ "<xrtx:xrt data='" + data.getPath() + "'><w><l><x:expansion x:select='/e/x[1]/text()'/> "
						+ "<x:expansion x:select='/e/x[2]/text()'/></l></w></xrtx:xrt><z/></t>"));
	}

	@Test
	public void linkWritesNestedTemplateOutputBesideIt() throws Exception {
		write("repo/n/n.xrt", "<n" + NS + "><xrt:expansion xrt:select='count(/d/i)'/></n>");
		// The repository root is read from a system property, so it is set only for these runs and
		// cleared in finally.
		System.setProperty(RepositoryController.ROOT_PROPERTY, new File(tmp.getRoot(), "repo").getPath());
		try {
			// With link='@h' the attribute holds the path; the element's content is still
			// processed, so p keeps h and shows a.
			assertEquals("<t><p h=\"/n/n.xrt\">a</p></t>",
					run("<t" + NS + "><p xrt:link='@h' h='/n/n.xrt'><xrt:expansion xrt:select='/d/i[1]/text()'/></p></t>"));
			// The path can also come from text or from an element: u/text() and u both work, and u
			// stays in the output.
			assertEquals("<t><p><u>/n/n.xrt</u></p><q><u>/n/n.xrt</u></q></t>",
					run("<t" + NS + "><p xrt:link='u/text()'><u>/n/n.xrt</u></p><q xrt:link='u'><u>/n/n.xrt</u></q></t>"));
		} finally {
			System.clearProperty(RepositoryController.ROOT_PROPERTY);
		}
		// The linked template's output is written beside it, n.xrt giving n.out.xml, and holds the
		// count 3.0 of the same data.
		assertEquals("<n>3.0</n>", DocumentHelper.parseText(new String(
				Files.readAllBytes(new File(tmp.getRoot(), "repo/n/n.out.xml").toPath()), StandardCharsets.UTF_8))
				.getRootElement().asXML());
	}

	@Test
	public void urlWithoutBaseUrlIsThePathGiven() throws Exception {
		// With no base URL set, url() returns its argument as it was given.
		assertEquals("<t>p/a.png</t>", run("<t" + NS + "><xrt:expansion xrt:select=\"url('p/a.png')\"/></t>"));
	}

	@Test
	public void embeddedXrtReadsTheFileWhenTheResolverGivesNullAndSeesParentVariables() throws Exception {
		File data = write("e.xml", "<e/>");
		// Built directly so that a resolver answering null for every href can be installed; the
		// embedded xrt must then read its data file itself.
		Processor p = new Processor(new JaxenSourceData(DocumentHelper.parseText(DATA)), null, null);
		p.setUriResolver((href, base) -> null);
		// $v is set in the outer template before the xrtx:xrt element, and the embedded template
		// reads it as b even though its own data is the empty e document.
		assertEquals("<t><l>b</l></t>", p.start(DocumentHelper.parseText("<t" + NS
				+ " xmlns:x='urn:x' a:x='http://www.ixnovia.com/2002/xrt'><xrt:expansion xrt:select='string(/d/i[2])'"
				+ " xrt:target='$v'/><xrtx:xrt data='" + data.getPath() + "'><w><l><x:expansion x:select='$v'/></l></w>"
				+ "</xrtx:xrt></t>")).getRootElement().asXML());
	}

	@Test
	public void unknownAliasAndUnknownExtensionFail() throws Exception {
		try {
			// An empty library has no entry for {nope}, giving SourceDataException; an xrtx
			// element naming no installed extension gives XRTException.
			run("<t" + NS + "><xrt:expansion xrt:select='{nope}'/></t>", new XMLXPathLibrary());
			fail();
		} catch (SourceDataException e) {
			assertEquals("Cannot find query expression for XPath alias {nope}.", e.getMessage());
		}
		try {
			run("<t" + NS + "><xrtx:nope/></t>");
			fail();
		} catch (XRTException e) {
			assertEquals("Extension nope not installed.", e.getMessage());
		}
	}
}
