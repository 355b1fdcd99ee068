/*
 * Each test builds a small AUTOSAR file in memory, loads it through AutosarXMLResourceImpl and
 * checks what it holds. Read-back helpers fetch features without resolving them, so references
 * stay proxies whose URI and class can be compared with the reference text and DEST. Error tests
 * check each diagnostic's type, message start and line number, and that loading went on past the
 * bad element. The last test checks that handler tracing reaches System.out only while the stats
 * system property is set.
 */
package org.melvevan.aal.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.sphinx.emf.resource.XMLIntegrityException;
import org.junit.Test;
import org.melvevan.aal.common.resource.AutosarURIFactory;

import autosar.AutosarPackage;

/**
 * Loads small AUTOSAR files through the resource and checks the references it read.
 */
public class AutosarXMLResourceTest {

	/**
	 * Reading eINSTANCE when the test class is initialised builds the package before the first
	 * load reads its namespace.
	 */
	private static final AutosarPackage AR = AutosarPackage.eINSTANCE;

	/**
	 * Loads a COMPONENT-TYPE holding the given lines; the first of them is line 3 of the file.
	 */
	private static Resource load(String... lines) {
		StringBuilder xml = new StringBuilder("<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\">\n<COMPONENT-TYPE>\n");
		for (String line : lines) {
			xml.append(line).append('\n');
		}
		xml.append("</COMPONENT-TYPE>\n</AUTOSAR>\n");
		Resource resource = new AutosarXMLResourceImpl(URI.createURI("test.arxml"));
		try {
			// Null options load with the resource's defaults.
			resource.load(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)), null);
			// A failed assertion is an AssertionError, not an IOException, so the catch below does
			// not swallow it.
			assertTrue(resource.getErrors().isEmpty());
		} catch (IOException e) {
			// Errors make the load throw; the contents and errors stay readable.
			assertFalse(resource.getErrors().isEmpty());
		}
		return resource;
	}

	private static EObject component(Resource resource) {
		// The component is the first entry of the root's componentTypes list, so each load must
		// hold exactly one COMPONENT-TYPE at the top.
		return (EObject) ((List<?>) get(resource.getContents().get(0), "componentTypes")).get(0);
	}

	private static void assertProxy(String ref, String typeName, Object value) {
		// A proxy counts as right only if its URI is the one AutosarURIFactory builds from this
		// reference text and class name.
		assertEquals(AutosarURIFactory.createAutosarURI(ref, typeName), ((InternalEObject) value).eProxyURI());
		assertEquals(typeName, ((EObject) value).eClass().getName());
	}

	private static Object get(EObject owner, String feature) {
		// resolve=false returns proxies as they are instead of trying to load their targets.
		return owner.eGet(owner.eClass().getEStructuralFeature(feature), false);
	}

	@Test
	public void singleReferenceBecomesAProxyOfTheDestClass() {
		EObject component = component(load("<TYPE-TREF DEST=\"COMPONENT-TYPE\">/Pkg/Comp</TYPE-TREF>"));
		assertProxy("/Pkg/Comp", "ComponentType", get(component, "typeTref"));
	}

	@Test
	public void manyReferencesKeepFileOrderOnce() {
		EObject component = component(load("<PORT-REF DEST=\"PORT-PROTOTYPE\">/Pkg/A</PORT-REF>", "<PORT-REF DEST=\"PORT-PROTOTYPE\">/Pkg/B</PORT-REF>",
				"<PORT-REF DEST=\"PORT-PROTOTYPE\">/Pkg/A</PORT-REF>"));
		// basicList reads the entries without resolving them.
		List<?> ports = ((InternalEList<?>) get(component, "portRefs")).basicList();
		assertEquals(2, ports.size());
		assertProxy("/Pkg/A", "PortPrototype", ports.get(0));
		assertProxy("/Pkg/B", "PortPrototype", ports.get(1));
	}

	@Test
	public void compositeReferencesLandInNewWrappersAndLoadingGoesOn() {
		// WRAPPED-TREF carries the 0012 tagged values in the stub package, so each reference is
		// expected in its own new wrapper object. The TYPE-TREF after the two wrappers checks that
		// the parser came back to the component.
		EObject component = component(load("<WRAPPED-TREF DEST=\"COMPONENT-TYPE\">/Pkg/W1</WRAPPED-TREF>", "<WRAPPED-TREF DEST=\"COMPONENT-TYPE\">/Pkg/W2</WRAPPED-TREF>",
				"<TYPE-TREF DEST=\"COMPONENT-TYPE\">/Pkg/Comp</TYPE-TREF>"));
		List<?> wrappers = (List<?>) get(component, "wrappedTrefs");
		assertEquals(2, wrappers.size());
		assertProxy("/Pkg/W1", "ComponentType", get((EObject) wrappers.get(0), "wrappedTref"));
		assertProxy("/Pkg/W2", "ComponentType", get((EObject) wrappers.get(1), "wrappedTref"));
		assertProxy("/Pkg/Comp", "ComponentType", get(component, "typeTref"));
	}

	@Test
	public void emptyReferenceAndUnknownDestAreReportedWithTheirLines() {
		Resource resource = load("<TYPE-TREF DEST=\"COMPONENT-TYPE\"></TYPE-TREF>", "<PORT-REF DEST=\"NO-SUCH-TYPE\">/Pkg/X</PORT-REF>",
				"<PORT-REF DEST=\"PORT-PROTOTYPE\">/Pkg/P</PORT-REF>");
		// An empty reference and an unknown DEST give one error each. The valid PORT-REF after
		// them still loads.
		assertEquals(2, resource.getErrors().size());
		assertError(resource.getErrors().get(0), "Reference element 'TYPE-TREF' could not be loaded: reference ''", 3);
		assertError(resource.getErrors().get(1), "Reference element 'PORT-REF' could not be loaded: reference 'autosar:/#/Pkg/X'", 4);
		assertProxy("/Pkg/P", "PortPrototype", ((List<?>) get(component(resource), "portRefs")).get(0));
	}

	private static void assertError(Resource.Diagnostic error, String message, int line) {
		assertTrue(error instanceof XMLIntegrityException);
		// Only the text up to " (" is fixed; anything after it is not checked.
		assertTrue(error.getMessage().startsWith(message + " ("));
		assertEquals(line, error.getLine());
	}

	@Test
	public void instanceReferenceHoldsItsTargetAndIndexedContext() {
		// DEST sits on CONTEXT-ELEMENT here. The INDEX text 2 must come back as an int attribute,
		// and the TYPE-TREF after the instance ref checks that parsing resumed.
		EObject component = component(load("<COMPONENT-IREF>", "<CONTEXT-ELEMENT DEST=\"COMPONENT-PROTOTYPE\"><VALUE>/Pkg/Comp/Proto</VALUE><INDEX>2</INDEX></CONTEXT-ELEMENT>",
				"<TARGET-REF DEST=\"PORT-PROTOTYPE\">/Pkg/Comp/Port</TARGET-REF>", "</COMPONENT-IREF>", "<TYPE-TREF DEST=\"COMPONENT-TYPE\">/Pkg/Comp</TYPE-TREF>"));
		EObject instanceRef = (EObject) get(component, "componentIref");
		assertProxy("/Pkg/Comp/Port", "PortPrototype", get(instanceRef, "target"));
		EObject context = (EObject) get(instanceRef, "contextElement");
		assertProxy("/Pkg/Comp/Proto", "ComponentPrototype", get(context, "value"));
		assertEquals(2, get(context, "index"));
		assertProxy("/Pkg/Comp", "ComponentType", get(component, "typeTref"));

		// The same context with DEST on VALUE instead must give the same proxy.
		component = component(load("<COMPONENT-IREF>", "<CONTEXT-ELEMENT><VALUE DEST=\"COMPONENT-PROTOTYPE\">/Pkg/Comp/Proto</VALUE><INDEX>2</INDEX></CONTEXT-ELEMENT>", "</COMPONENT-IREF>"));
		context = (EObject) get((EObject) get(component, "componentIref"), "contextElement");
		assertProxy("/Pkg/Comp/Proto", "ComponentPrototype", get(context, "value"));
	}

	@Test
	public void emptyReferenceOrMissingDestInIndexedContextIsReported() {
		// With DEST on the context but an empty VALUE, the expected message says no reference is
		// named, unlike the empty TYPE-TREF case, which quotes ''.
		Resource resource = load("<COMPONENT-IREF>", "<CONTEXT-ELEMENT DEST=\"COMPONENT-PROTOTYPE\"><VALUE></VALUE><INDEX>1</INDEX></CONTEXT-ELEMENT>", "</COMPONENT-IREF>");
		assertEquals(1, resource.getErrors().size());
		assertError(resource.getErrors().get(0), "Reference element 'VALUE' could not be loaded: it names no reference", 4);

		// No DEST on either element leaves the type unknown, so the raw text /Pkg/X is reported.
		// The following TYPE-TREF must still load.
		resource = load("<COMPONENT-IREF>", "<CONTEXT-ELEMENT><VALUE>/Pkg/X</VALUE><INDEX>1</INDEX></CONTEXT-ELEMENT>", "</COMPONENT-IREF>",
				"<TYPE-TREF DEST=\"COMPONENT-TYPE\">/Pkg/Comp</TYPE-TREF>");
		assertEquals(1, resource.getErrors().size());
		assertError(resource.getErrors().get(0), "Reference element 'VALUE' could not be loaded: reference '/Pkg/X'", 4);
		assertProxy("/Pkg/Comp", "ComponentType", get(component(resource), "typeTref"));
	}

	@Test
	public void performanceStatsPrintOnlyWhenEnabled() {
		PrintStream standardOutput = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// Autoflush pushes each printed line into the buffer before it is read.
			System.setOut(new PrintStream(printed, true));
			load("<TYPE-TREF DEST=\"COMPONENT-TYPE\">/Pkg/Comp</TYPE-TREF>");
			// The property is still unset at this point, so nothing may be printed.
			assertEquals("", printed.toString());
			System.setProperty(SerializationPerformanceStatsFactory.PERFORMANCE_STATS_PROPERTY, "true");
			load("<TYPE-TREF DEST=\"COMPONENT-TYPE\">/Pkg/Comp</TYPE-TREF>");
		} finally {
			// Clearing the property and restoring System.out in finally keeps a failed assertion
			// from leaking tracing into other tests.
			System.clearProperty(SerializationPerformanceStatsFactory.PERFORMANCE_STATS_PROPERTY);
			System.setOut(standardOutput);
		}
		// Only the second load printed, so the buffer holds just its start and end lines for the
		// one TYPE-TREF.
		assertEquals("ElementReferenceSAXXMLHandler#startElement : TYPE-TREF\nElementReferenceSAXXMLHandler#endElement : TYPE-TREF\n", printed.toString());
	}
}
