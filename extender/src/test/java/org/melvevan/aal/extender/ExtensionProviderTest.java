/*
 * Builds a small notes package with one Note class in a static initializer, stores Note objects on
 * an AUTOSAR component object, and checks what comes back. Some tests inspect the written layout
 * through an Identifiable proxy over the object's AdminData: a namespace Sdg, a class Sdg, Sd
 * entries for attributes, and nested Sdgs for references. Others read and write through the Note
 * proxy that getExtension returns, and the last test covers createEReference.
 */
package org.melvevan.aal.extender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;
import org.melvevan.aal.extender.autosar.Identifiable;
import org.melvevan.aal.extender.autosar.Sd;
import org.melvevan.aal.extender.autosar.Sdg;
import org.melvevan.aal.extender.autosar.SdgContents;

import autosar.AutosarPackage;

/**
 * Stores extensions on an AUTOSAR object of the stand-in metamodel and reads them back.
 */
public class ExtensionProviderTest {

	/**
	 * The caller's interface for the Note class of the extension package.
	 */
	public interface Note extends EObject {
		/**
		 * These methods match the Note features by name ignoring case, the way
		 * SdgInvocationHandler looks them up.
		 */
		String getText();

		void setText(String text);

		int getPriority();

		boolean isDone();

		EList<String> getTags();

		/**
		 * Replaces every stored tag with the given values.
		 */
		void setTags(List<String> tags);

		Note getChild();

		/**
		 * Takes an EObject because the handler passes the argument to toSdg as an EObject; the
		 * tests pass plain Note objects made by note.
		 */
		void setChild(EObject child);

		/**
		 * The generic EList<Note> return is needed: the handler reads Note from it as the element
		 * class.
		 */
		EList<Note> getChildren();
	}

	/**
	 * An interface whose name is no class of the extension package.
	 */
	public interface Unknown {
	}

	/**
	 * Its nsURI becomes the gid of the namespace group, as the first test checks.
	 */
	private static final EPackage NOTES = EcoreFactory.eINSTANCE.createEPackage();
	private static final EClass NOTE = EcoreFactory.eINSTANCE.createEClass();

	static {
		NOTES.setName("notes");
		NOTES.setNsURI("http://example.org/notes");
		NOTE.setName("Note");
		NOTES.getEClassifiers().add(NOTE);
		// An upper bound of 1 makes a single feature and -1 an unbounded many feature, so tags is
		// the only many attribute.
		addFeature(EcoreFactory.eINSTANCE.createEAttribute(), "text", EcorePackage.Literals.ESTRING, 1);
		addFeature(EcoreFactory.eINSTANCE.createEAttribute(), "priority", EcorePackage.Literals.EINT, 1);
		addFeature(EcoreFactory.eINSTANCE.createEAttribute(), "done", EcorePackage.Literals.EBOOLEAN, 1);
		addFeature(EcoreFactory.eINSTANCE.createEAttribute(), "tags", EcorePackage.Literals.ESTRING, -1);
		EReference child = EcoreFactory.eINSTANCE.createEReference();
		// child and children are containments; related is a plain single reference, used to close
		// a cycle in one test.
		child.setContainment(true);
		addFeature(child, "child", NOTE, 1);
		EReference children = EcoreFactory.eINSTANCE.createEReference();
		children.setContainment(true);
		addFeature(children, "children", NOTE, -1);
		addFeature(EcoreFactory.eINSTANCE.createEReference(), "related", NOTE, 1);
	}

	/**
	 * Features are appended in call order, which fixes the order of the Sds checked later: text,
	 * priority, done, tags.
	 */
	private static void addFeature(EStructuralFeature feature, String name, org.eclipse.emf.ecore.EClassifier type, int upperBound) {
		feature.setName(name);
		feature.setEType(type);
		feature.setUpperBound(upperBound);
		NOTE.getEStructuralFeatures().add(feature);
	}

	/**
	 * Only text is set; every other feature keeps its default.
	 */
	private static EObject note(String text) {
		EObject note = EcoreUtil.create(NOTE);
		note.eSet(NOTE.getEStructuralFeature("text"), text);
		return note;
	}

	/**
	 * The expected layout is a text, priority, done and two tags Sds, one Note group for c, and a
	 * Children group holding groups for k1 and k2.
	 */
	@SuppressWarnings("unchecked")
	private static EObject fullNote() {
		EObject note = note("a");
		note.eSet(NOTE.getEStructuralFeature("priority"), 3);
		note.eSet(NOTE.getEStructuralFeature("done"), true);
		((List<Object>) note.eGet(NOTE.getEStructuralFeature("tags"))).addAll(Arrays.asList("x", "y"));
		note.eSet(NOTE.getEStructuralFeature("child"), note("c"));
		((List<Object>) note.eGet(NOTE.getEStructuralFeature("children"))).addAll(Arrays.asList(note("k1"), note("k2")));
		return note;
	}

	private static EObject autosarObject() {
		return EcoreUtil.create(AutosarPackage.eINSTANCE.componentType);
	}

	/**
	 * Reads the AdminData that setExtension left on the extended object.
	 */
	private static Identifiable identifiable(EObject extended) {
		return (Identifiable) Proxy.newProxyInstance(Identifiable.class.getClassLoader(), new Class[] { Identifiable.class }, new EObjectInvocationHandler(extended));
	}

	/**
	 * Every element that is not an Sd is cast to Sdg.
	 */
	private static List<String> gids(List<? extends Object> list) {
		List<String> gids = new ArrayList<String>();
		for (Object element : list) {
			gids.add(element instanceof Sd ? ((Sd) element).getGid() : ((Sdg) element).getGid());
		}
		return gids;
	}

	@Test
	public void setExtensionStoresTheExtensionAsSpecialData() {
		EObject extended = autosarObject();
		assertTrue(ExtensionProvider.setExtension(extended, fullNote()));

		List<Sdg> namespaces = identifiable(extended).getAdminData().getSdgs();
		assertEquals(Arrays.asList("http://example.org/notes"), gids(namespaces));
		// A proxy taken from the list must be found in it again, which relies on the proxies'
		// equals.
		assertTrue(namespaces.contains(namespaces.get(0)));
		SdgContents namespace = namespaces.get(0).getSdgContentsType();
		assertEquals(Arrays.asList("Note"), gids(namespace.getSdgs()));
		SdgContents note = namespace.getSdgs().get(0).getSdgContentsType();
		assertEquals(Arrays.asList("text", "priority", "done", "tags", "tags"), gids(note.getSds()));
		assertEquals(Arrays.asList("Note", "Children"), gids(note.getSdgs()));
		assertEquals(2, note.getSdgs().get(1).getSdgContentsType().getSdgs().size());

		// A second Note of the same package reuses the one namespace group and adds a second class
		// group beside the first.
		assertTrue(ExtensionProvider.setExtension(extended, note("second")));
		assertEquals(1, identifiable(extended).getAdminData().getSdgs().size());
		assertEquals(2, namespace.getSdgs().size());
	}

	@Test
	public void setExtensionDoesNotNeedTheContextClassLoader() {
		Thread thread = Thread.currentThread();
		ClassLoader contextClassLoader = thread.getContextClassLoader();
		EObject extended = autosarObject();
		try {
			// A loader with no URLs and no parent can load none of the project's classes, so
			// setExtension must get them elsewhere; the finally block restores the old loader.
			thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
			assertTrue(ExtensionProvider.setExtension(extended, note("a")));
		} finally {
			thread.setContextClassLoader(contextClassLoader);
		}
		assertEquals("a", ExtensionProvider.getExtension(extended, Note.class, NOTES).getText());
	}

	@Test
	public void setExtensionDoesNotFollowAReferenceBackToAnObjectBeingStored() {
		EObject extended = autosarObject();
		EObject parent = note("a");
		EObject child = note("c");
		parent.eSet(NOTE.getEStructuralFeature("child"), child);
		// related points from the child back to the parent. setExtension must still finish, and
		// the stored child has no nested Note group of its own.
		child.eSet(NOTE.getEStructuralFeature("related"), parent);
		assertTrue(ExtensionProvider.setExtension(extended, parent));
		Note note = ExtensionProvider.getExtension(extended, Note.class, NOTES);
		assertEquals("c", note.getChild().getText());
		assertNull(note.getChild().getChild());
	}

	@Test
	public void setExtensionWithNullChangesNothing() {
		EObject extended = autosarObject();
		// A null extension or a null object each returns false and creates no AdminData.
		assertFalse(ExtensionProvider.setExtension(extended, null));
		assertFalse(ExtensionProvider.setExtension(null, note("a")));
		assertNull(identifiable(extended).getAdminData());
	}

	@Test
	public void getExtensionReadsTheValuesAndWritesThrough() {
		EObject extended = autosarObject();
		ExtensionProvider.setExtension(extended, fullNote());
		Note note = ExtensionProvider.getExtension(extended, Note.class, NOTES);
		assertEquals("a", note.getText());
		assertEquals(3, note.getPriority());
		assertTrue(note.isDone());
		assertEquals(Arrays.asList("x", "y"), note.getTags());
		assertEquals("c", note.getChild().getText());
		assertEquals("k2", note.getChildren().get(1).getText());

		// These setters edit the stored groups directly, so a fresh getExtension sees b, the
		// single tag z and child d.
		note.setText("b");
		note.setTags(Arrays.asList("z"));
		note.setChild(note("d"));
		Note again = ExtensionProvider.getExtension(extended, Note.class, NOTES);
		assertEquals("b", again.getText());
		assertEquals(Arrays.asList("z"), again.getTags());
		assertEquals("d", again.getChild().getText());
	}

	@Test
	public void getExtensionGivesDefaultsForValuesNotStored() {
		EObject extended = autosarObject();
		// With nothing set, text reads null, done reads false, child has no group, and children
		// has no role group.
		ExtensionProvider.setExtension(extended, EcoreUtil.create(NOTE));
		Note note = ExtensionProvider.getExtension(extended, Note.class, NOTES);
		assertNull(note.getText());
		assertFalse(note.isDone());
		assertNull(note.getChild());
		assertEquals(0, note.getChildren().size());
	}

	@Test
	public void getExtensionReturnsNullWithoutSuchExtension() {
		EObject extended = autosarObject();
		// Null comes back with no stored extension, with an interface named after no class in the
		// package, or with a null object or package.
		assertNull(ExtensionProvider.getExtension(extended, Note.class, NOTES));
		ExtensionProvider.setExtension(extended, note("a"));
		assertNull(ExtensionProvider.getExtension(extended, Unknown.class, NOTES));
		assertNull(ExtensionProvider.getExtension(null, Note.class, NOTES));
		assertNull(ExtensionProvider.getExtension(extended, Note.class, null));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void extensionListReadsAddsMovesAndClears() {
		EObject extended = autosarObject();
		ExtensionProvider.setExtension(extended, fullNote());
		// The raw ExtensionList type is used to reach its move methods.
		ExtensionList list = (ExtensionList) ExtensionProvider.getExtension(extended, Note.class, NOTES).getChildren();
		assertEquals(2, list.size());
		Object second = list.get(1);
		assertTrue(list.contains(second));
		assertEquals(1, list.indexOf(second));
		try {
			// Only ArrayIndexOutOfBoundsException passes; any other exception fails the test.
			list.get(2);
			throw new AssertionError("no exception");
		} catch (ArrayIndexOutOfBoundsException expected) {
			// an index out of range
		}

		list.add(note("k3"));
		// After the add the list is k1, k2, k3. move(0, 1) moves index 1 to 0, giving k2, k1, k3,
		// and returns k2.
		assertEquals("k2", ((Note) list.move(0, 1)).getText());
		// Moving k2 from index 0 to index 2 gives k1, k3, k2.
		list.move(2, (EObject) list.get(0));
		assertEquals(Arrays.asList("k1", "k3", "k2"), Arrays.asList(((Note) list.get(0)).getText(), ((Note) list.get(1)).getText(), ((Note) list.get(2)).getText()));

		// Clearing writes through, so a fresh read finds no children.
		list.clear();
		assertEquals(0, ExtensionProvider.getExtension(extended, Note.class, NOTES).getChildren().size());
	}

	@Test
	public void createEReferenceFindsOrAddsTheReference() {
		EClass base = EcoreFactory.eINSTANCE.createEClass();
		EReference owner = EcoreFactory.eINSTANCE.createEReference();
		owner.setName("Owner");
		base.getEStructuralFeatures().add(owner);
		EClass extendedClass = EcoreFactory.eINSTANCE.createEClass();
		extendedClass.getESuperTypes().add(base);

		// The existing Owner of a supertype is found although the name differs in case.
		assertSame(owner, ExtensionProvider.createEReference(extendedClass, NOTE, "owner"));

		// With no match, a new single containment reference typed by NOTE is added to the extended
		// class itself.
		EReference added = ExtensionProvider.createEReference(extendedClass, NOTE, "note");
		assertTrue(extendedClass.getEReferences().contains(added));
		assertSame(NOTE, added.getEType());
		assertTrue(added.isContainment());
		assertFalse(added.isMany());
	}
}
