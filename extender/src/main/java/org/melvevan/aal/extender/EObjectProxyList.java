/*
 * Presents an EMF list of EObjects as a live list of proxies typed by an EObjectWrapper
 * subinterface. Reads wrap the source element on demand, and writes unwrap proxies through
 * getWrappedEObject, so the source list stays the only storage.
 */
package org.melvevan.aal.extender;

import java.lang.reflect.Proxy;
import java.util.AbstractList;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class EObjectProxyList<T extends EObjectWrapper> extends AbstractList<T> implements EList<T> {

	protected EList<Object> sourceList = null;
	protected Class<T> targetClass = null;

	public EObjectProxyList(EList<Object> sourceList, Class<T> targetClass) {
		super();
		this.sourceList = sourceList;
		this.targetClass = targetClass;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.List#get(int)
	 */	
	@SuppressWarnings("unchecked")
	public T get(int index) {
		// A new proxy is built on every call. Two proxies for one element still compare equal,
		// because the handler compares wrapped objects by identity.
		return (T) Proxy.newProxyInstance(this.targetClass.getClassLoader(), new Class[] { targetClass }, new EObjectInvocationHandler((EObject) sourceList.get(index)));
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.List#size()
	 */	
	public int size() {
		return sourceList.size();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.common.util.EList#move(int, java.lang.Object)
	 */	
	public void move(int newPosition, T object) {
		sourceList.move(newPosition, object.getWrappedEObject());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.common.util.EList#move(int, int)
	 */	
	public T move(int newPosition, int oldPosition) {
		sourceList.move(newPosition, oldPosition);
		// After the move, newPosition holds the moved element, so the proxy returned wraps it.
		return get(newPosition);
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractList#add(int, java.lang.Object)
	 */	
	@Override
	public void add(int index, T element) {
		sourceList.add(index, element.getWrappedEObject());
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractList#remove(int)
	 */
	@Override
	public T remove(int index) {
		// The proxy is taken before removal, since afterwards index refers to the next element.
		T result = get(index);
		sourceList.remove(index);
		return result;
	}
}
