package org.melvevan.aal.serialization.internal;

import java.util.List;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.xmi.XMLDefaultHandler;

/**
 * Extends the EMF default handler with the location, factory and list hooks that delegating child
 * handlers call on their parent.
 */
@SuppressWarnings("nls")
public interface IDelegatingXMLDefaultHandler extends XMLDefaultHandler {
	/**
	 * Get the factory for converting strings to data types
	 * @return Returns the factory
	 */
	EFactory getEFactory();
	/**
	 * Get the absolute uri of the current document
	 * @return Absolute uri
	 */
	String getLocation();
	/**
	 * Get the current line number
	 * @return Line number
	 */
	int getLineNumber();
	/**
	 * Get the current column num
	 * @return Column number
	 */
	int getColumnNumber();
	/**
	 * Decrements the current nesting level of the handler.
	 */
	void decrementLevel(); 
	
	/**
	 * Reports whether the list already holds an element with the given id; it is used to skip
	 * duplicate proxy references.
	 */
	boolean contains(EObjectResolvingEList<?> value, String id);

	/**
	 * Creates the features for an element that has been skipped in the given parent object.
	 */
	List<EStructuralFeature> createFeatureFromSkippedElement(String elementName, EObject parentObject);

}
