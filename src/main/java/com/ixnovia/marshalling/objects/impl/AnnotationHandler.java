/*
 * Invocation handler for the proxies that AnnotatedObjectFactory makes. Methods declared by
 * Annotated return the stored annotation, equals compares unwrapped objects, and every other call
 * goes to the target by reflection. When the call is marshall and an annotation is present, a
 * metadata element built from the annotation's fields is inserted as the first child of the
 * returned element. unwrap lets callers reach the target, which AnnotatedObjectFactory uses so
 * that a proxy is not wrapped in another proxy.
 */
package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.metadata.Annotated;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serves an annotated object's proxy: it answers the annotation and passes every other call to
 * the object. The marshalled form gets a <code>metadata</code> element with the annotation's
 * class and the values of its fields, those of its superclasses included.
 */
public class AnnotationHandler implements InvocationHandler {

	private final Object target;
	/**
	 * May be null; in that case marshall returns the target's element unchanged.
	 */
	private final Object annotation;

	public AnnotationHandler(Object target, Object annotation) {
		this.target = target;
		this.annotation = annotation;
	}

	/**
	 * The object behind an annotated proxy, or the object itself.
	 */
	public static Object unwrap(Object obj) {
		// Checking the handler's type means proxies with any other handler are returned as they
		// are.
		if (obj != null && Proxy.isProxyClass(obj.getClass())
				&& Proxy.getInvocationHandler(obj) instanceof AnnotationHandler)
			return ((AnnotationHandler) Proxy.getInvocationHandler(obj)).target;
		return obj;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Annotated.class)
			return annotation;
		if (method.getName().equals("equals") && method.getParameterTypes().length == 1)
			return Boolean.valueOf(target.equals(unwrap(args[0])));
		try {
			Object result = method.invoke(target, args);
			if (method.getName().equals("marshall") && annotation != null) {
				Element elm = (Element) result;
				// The metadata element uses the result's own document and namespace; when the
				// element has no children, getFirstChild is null and insertBefore appends it.
				elm.insertBefore(marshallAnnotation(elm.getOwnerDocument(), elm.getNamespaceURI()), elm.getFirstChild());
			}
			return result;
		} catch (InvocationTargetException e) {
			// Rethrowing the target's own exception lets callers catch the declared exceptions,
			// such as MarshallingException, instead of InvocationTargetException.
			throw e.getCause();
		}
	}

	private Element marshallAnnotation(Document document, String namespaceURI)
			throws MarshallingException, IllegalAccessException {
		Element elm = document.createElementNS(namespaceURI, "metadata");
		elm.setAttribute("class", annotation.getClass().getName());
		// the fields of superclasses first
		List classes = new ArrayList();
		// Superclasses go first; for a class C extending B, the list becomes [B, C].
		for (Class c = annotation.getClass(); c != Object.class; c = c.getSuperclass())
			classes.add(0, c);
		for (int i = 0; i < classes.size(); i++) {
			Field[] fields = ((Class) classes.get(i)).getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field f = fields[j];
				// Static, transient and compiler-made fields are skipped because they are not
				// written as part of the annotation's value.
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic())
					continue;
				// Only field types with a ConvertUtils converter are written, since the reader
				// converts the text back the same way.
				if (ConvertUtils.lookup(f.getType()) == null)
					throw new MarshallingException("cannot marshall field " + f + " of type " + f.getType().getName());
				f.setAccessible(true);
				Object value = f.get(annotation);
				Element field = document.createElementNS(namespaceURI, "field");
				field.setAttribute("name", f.getName());
				// With no value attribute written, the reader sets the field back to null.
				if (value != null)
					field.setAttribute("value", value.toString());
				elm.appendChild(field);
			}
		}
		return elm;
	}
}
