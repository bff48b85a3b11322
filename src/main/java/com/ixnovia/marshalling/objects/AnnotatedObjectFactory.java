package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.objects.impl.AnnotationHandler;
import com.ixnovia.metadata.Annotated;

import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Annotates objects: the result is a proxy answering to every interface of the object and to
 * Annotated.
 */
public class AnnotatedObjectFactory {

	/**
	 * An annotated object given here is annotated anew, its former annotation dropped.
	 */
	public static Object annotate(Object obj, Object annotation) {
		// Unwrapping keeps proxies from nesting: the new proxy always wraps the plain object.
		Object target = AnnotationHandler.unwrap(obj);
		Set interfaces = new LinkedHashSet();
		// Superclass interfaces are collected too; the linked set drops repeats, which Proxy would
		// reject, and keeps the order found.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			Class[] ifs = c.getInterfaces();
			for (int i = 0; i < ifs.length; i++)
				interfaces.add(ifs[i]);
		}
		interfaces.add(Annotated.class);
		// The proxy can be cast only to these interfaces, never to the object's class.
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				(Class[]) interfaces.toArray(new Class[interfaces.size()]),
				new AnnotationHandler(target, annotation));
	}
}
