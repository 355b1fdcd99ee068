package org.melvevan.aal.example;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.melvevan.aal.extender.ExtensionProvider;
import org.melvevan.aal.serialization.AutosarXMLResourceImpl;

import autosar.AutosarPackage;

/**
 * Stores an extension on an AUTOSAR object and prints it as read back, then loads an AUTOSAR file (the path given,
 * or the sample shipped with the example) and prints the references and errors it read.
 */
public class Example {

	/**
	 * The example's interface for the Review class of its extension package.
	 */
	public interface Review extends EObject {

		/**
		 * @return the author
		 */
		String getAuthor();

		/**
		 * @return the score
		 */
		int getScore();

		/**
		 * @return whether the object is approved
		 */
		boolean isApproved();
	}

	/**
	 * Runs the example.
	 * 
	 * @param args
	 *            optionally the path of an AUTOSAR XML file to load
	 */
	public static void main(String[] args) throws IOException {
		// The nsURI set here becomes the gid of the namespace Sdg that setExtension creates, and
		// getExtension looks up that namespace by the same URI.
		EPackage reviews = EcoreFactory.eINSTANCE.createEPackage();
		reviews.setName("reviews");
		reviews.setNsURI("http://example.org/reviews");
		EClass reviewClass = EcoreFactory.eINSTANCE.createEClass();
		// Must equal the simple name of the Review interface, because getExtension matches the
		// stored gid (the EClass name) against extensionClass.getSimpleName().
		reviewClass.setName("Review");
		reviews.getEClassifiers().add(reviewClass);
		// names, types and values are parallel arrays: index i of each describes one attribute,
		// and each value must fit its type (7 is boxed to Integer, true to Boolean).
		String[] names = { "author", "score", "approved" };
		EDataType[] types = { EcorePackage.Literals.ESTRING, EcorePackage.Literals.EINT, EcorePackage.Literals.EBOOLEAN };
		Object[] values = { "Ada", 7, true };
		for (int i = 0; i < names.length; i++) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName(names[i]);
			attribute.setEType(types[i]);
			reviewClass.getEStructuralFeatures().add(attribute);
		}
		EObject review = EcoreUtil.create(reviewClass);
		for (int i = 0; i < names.length; i++) {
			review.eSet(reviewClass.getEStructuralFeature(names[i]), values[i]);
		}

		EObject component = EcoreUtil.create(AutosarPackage.eINSTANCE.componentType);
		ExtensionProvider.setExtension(component, review);
		// The returned proxy is built over the Sdg that setExtension created, so the values
		// printed below come from the stored special data rather than from review.
		Review stored = ExtensionProvider.getExtension(component, Review.class, reviews);
		System.out.println("author: " + stored.getAuthor());
		System.out.println("score: " + stored.getScore());
		System.out.println("approved: " + stored.isApproved());

		// Without an argument the sample is read from the classpath; getResource returns null when
		// /sample.arxml is not on it.
		URI uri = args.length > 0 ? URI.createFileURI(new File(args[0]).getAbsolutePath()) : URI.createURI(Example.class.getResource("/sample.arxml").toString());
		Resource resource = new AutosarXMLResourceImpl(uri);
		try {
			// When the load fails but records diagnostics, the diagnostics are printed below
			// instead of aborting; an IOException with no recorded errors is rethrown.
			resource.load(null);
		} catch (IOException e) {
			if (resource.getErrors().isEmpty()) {
				throw e;
			}
		}
		for (Iterator<EObject> iterator = resource.getAllContents(); iterator.hasNext();) {
			EObject eObject = iterator.next();
			for (EReference reference : eObject.eClass().getEAllReferences()) {
				if (!reference.isContainment()) {
					// resolve=false leaves proxies unresolved, so eProxyURI below shows the target
					// URI as it was read without loading other resources.
					Object value = eObject.eGet(reference, false);
					// basicList gives the list without resolving its proxies; a single value is
					// wrapped so one loop handles both cases.
					List<?> targets = reference.isMany() ? ((InternalEList<?>) value).basicList() : Collections.singletonList(value);
					for (Object target : targets) {
						if (target != null) {
							// eProxyURI is null for targets that are not proxies.
							System.out.println(reference.getName() + ": " + ((InternalEObject) target).eProxyURI());
						}
					}
				}
			}
		}
		for (Resource.Diagnostic error : resource.getErrors()) {
			System.out.println("error at line " + error.getLine() + ": " + error.getMessage());
		}
	}
}
