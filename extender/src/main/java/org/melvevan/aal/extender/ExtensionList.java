package org.melvevan.aal.extender;

import java.lang.reflect.Proxy;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;

import org.melvevan.aal.extender.autosar.Sdg;
import org.melvevan.aal.extender.autosar.SdgContents;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * List view over the Sdgs of one SdgContents, each exposed as a proxy; null contents reads as
 * empty.
 */
public class ExtensionList<T extends EObject> extends AbstractList<T> implements EList<T> {

	protected SdgContents contents = null;
	protected Class<T> targetClass = null;
	protected EClass parentClass = null;
	protected EObject baseExtendedObject = null;

	/**
	 * Creates a new instance of <tt>ExtensionList</tt>
	 * 
	 * @param contents
	 * @param targetClass
	 * @param parentClass
	 * @param baseExtendedObject
	 */
	public ExtensionList(SdgContents contents, Class<T> targetClass, EClass parentClass, EObject baseExtendedObject) {
		super();
		this.contents = contents;
		this.targetClass = targetClass;
		this.parentClass = parentClass;
		this.baseExtendedObject = baseExtendedObject;
	}

	/**
	 * Move the object from oldPosition to newPosition.
	 * 
	 * @param newPosition
	 * @param oldPosition
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T move(int newPosition, int oldPosition) {
		T result = null;
		if ((contents != null) && (contents.getSdgs() != null)) {
			// Returns the moved element wrapped in a new proxy; null when there are no contents.
			Sdg sourceSdg = contents.getSdgs().move(newPosition, oldPosition);
			result = (T) Proxy.newProxyInstance(this.targetClass.getClassLoader(), new Class[] { targetClass }, new SdgInvocationHandler(sourceSdg, this.parentClass, baseExtendedObject));
		}
		return result;
	}

	/**
	 * Move the given object to newPosition.
	 * 
	 * @param newPosition
	 * @param object
	 */
	public void move(int newPosition, T object) {
		// indexOf compares against freshly built proxies, and a -1 result is passed on to move
		// unchanged.
		int oldPosition = indexOf(object);
		move(newPosition, oldPosition);
	}

	/**
	 * Allows to insert an element.
	 * 
	 * @param index
	 *            Index of insertion
	 * @param element
	 *            Object which is to be inserted
	 */
	@Override
	public void add(int index, T element) {
		// The element is converted into a new Sdg tree; baseExtendedObject picks the special-data
		// package. Contents must be non-null.
		contents.getSdgs().add(index, ExtensionProvider.toSdg(element, baseExtendedObject, null));
	}

	/**
	 * Allows to remove all children contained in a list.
	 */
	public void clear() {
		if ((contents != null) && (contents.getSdgs() != null)) {
			contents.getSdgs().clear();
		}
	}

	/**
	 * Return the n(<tt>index</tt>)th element of the list.
	 * 
	 * @param index
	 * @return
	 */
	public T get(int index) {
		Sdg sourceSdg = null;
		try {
			sourceSdg = contents.getSdgs().get(index);
		} catch (Exception exc) {
			// Any failure of the lookup, including missing contents or a bad index, surfaces as
			// ArrayIndexOutOfBoundsException without a cause.
			throw new ArrayIndexOutOfBoundsException();
		}
		return (T) Proxy.newProxyInstance(this.targetClass.getClassLoader(), new Class[] { targetClass }, new SdgInvocationHandler(sourceSdg, this.parentClass, baseExtendedObject));
	}

	/**
	 * Return the number of objects in the list.
	 * 
	 * @return
	 */
	public int size() {
		if ((contents != null) && (contents.getSdgs() != null)) {
			return contents.getSdgs().size();
		}
		return 0;
	}

	/**
	 * Return the index in the list of the first occurrence of the specified element, or -1 if the list does not contain this element. If the element is <tt>null</tt>, then this method returns the
	 * lowest index i (if any) holding <tt>null</tt>.
	 * 
	 * @param o
	 *            the element to search for.
	 * @return the index in this list of the first occurrence of the specified element.
	 */
	@Override
	public int indexOf(Object o) {
		ListIterator<T> e = listIterator();
		if (o == null) {
			while (e.hasNext()) {
				if (e.next() == null)
					return e.previousIndex();
			}
		} else {
			while (e.hasNext()) {
				// Equality rests on o.equals against a new proxy for each position.
				if (o.equals(e.next()))
					return e.previousIndex();
			}
		}
		return -1;
	}

	/**
	 * Test if the list contains an element.
	 * 
	 * @param param
	 *            representing the element to be searched for.
	 * @return true if the element is in the list.
	 */
	@Override
	public boolean contains(Object param) {
		Iterator<T> iterator = iterator();
		if (param == null) {
			while (iterator.hasNext()) {
				if (iterator.next() == null) {
					return true;
				}
			}
		} else {
			while (iterator.hasNext()) {
				Object element = iterator.next();
				// Calls equals on a proxy, which is routed through its invocation handler.
				if (element.equals(param)) {
					return true;
				}
			}
		}
		return false;
	}
}
