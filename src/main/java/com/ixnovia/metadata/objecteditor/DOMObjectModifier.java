package com.ixnovia.metadata.objecteditor;

import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.UnmarshallingHandler;
import com.ixnovia.marshalling.objects.Visitable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Changes one object of a root object through the root's DOM form: on submit the root is
 * marshalled, the object's element removed or replaced, and the result read back as the new root,
 * annotations included. The root given is left as it was.
 */
public class DOMObjectModifier implements Modifier {

	private Object root;
	/**
	 * The object being edited, matched by identity; null once removed.
	 */
	private Object element;
	private Object change;
	/**
	 * Tells a pending removal, with change null, apart from no change at all.
	 */
	private boolean changed;

	/**
	 * The element is found in the root by identity when a change is submitted.
	 */
	public DOMObjectModifier(Marshalled root, Object element) {
		this.root = root;
		this.element = element;
	}

	public void onChange(Object object) throws ObjectEditorException {
		// After a removal no further change can be recorded.
		if (element == null)
			throw new ObjectEditorException("the object was removed");
		if (object != null && !(object instanceof Marshalled))
			throw new ObjectEditorException("not a marshalled object: " + object);
		change = object;
		// Only recorded; the root changes on submit.
		changed = true;
	}

	public void onSubmit() throws ObjectEditorException {
		if (!changed)
			return;
		List path = new ArrayList();
		// Found by identity, so an equal but different object is not found.
		if (!findPath(root, element, path))
			throw new ObjectEditorException("the object is not part of the root object");
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element target = ((Marshalled) root).marshall(doc, null);
			doc.appendChild(target);
			// Path indexes count object child elements only, matching getChildren order since
			// metadata elements are skipped.
			for (int i = 0; i < path.size(); i++)
				target = childObjectElement(target, ((Integer) path.get(i)).intValue());
			if (change == null)
				target.getParentNode().removeChild(target);
			else
				target.getParentNode().replaceChild(((Marshalled) change).marshall(doc, null), target);

			UnmarshallingHandler handler = UnmarshallFactory.newInstance().newHandler();
			// Reading back through SAX builds new objects and annotations, so the old root and its
			// objects are left as they were.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new SAXResult(handler));
			// A new root: references into the old tree no longer lead into this one.
			root = handler.getObject();
		} catch (ParserConfigurationException e) {
			throw failure(e);
		} catch (MarshallingException e) {
			throw failure(e);
		} catch (TransformerException e) {
			throw failure(e);
		}
		// the replacement takes the place of the object for later changes
		if (change == null) {
			element = null;
		} else {
			// Followed along the same path, as the replacement sits at the same indexes.
			element = root;
			for (int i = 0; i < path.size(); i++)
				element = ((Visitable) element).getChildren()[((Integer) path.get(i)).intValue()];
		}
		// Cleared only on success; after a failure the change stays pending for another submit.
		changed = false;
	}

	public Object getObject() {
		return root;
	}

	/**
	 * Collects the child indexes leading from the node to the object.
	 */
	private static boolean findPath(Object node, Object object, List path) {
		// Identity, not equals, as string objects of equal value would match the wrong object.
		if (node == object)
			return true;
		if (node instanceof Visitable) {
			Object[] children = ((Visitable) node).getChildren();
			for (int i = 0; i < children.length; i++) {
				path.add(Integer.valueOf(i));
				if (findPath(children[i], object, path))
					return true;
				// Drops the index of a branch without the object, so the path holds only the way
				// to it.
				path.remove(path.size() - 1);
			}
		}
		return false;
	}

	private static Element childObjectElement(Element parent, int index) {
		int count = 0;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Counts only object elements, skipping metadata elements and text.
			if (n instanceof Element && "object".equals(n.getLocalName()) && count++ == index)
				return (Element) n;
		}
		throw new IllegalStateException("no object element at index " + index);
	}

	private static ObjectEditorException failure(Exception cause) {
		ObjectEditorException e = new ObjectEditorException(cause.getMessage());
		// Keeps the original as the cause; its message alone may be null.
		e.initCause(cause);
		return e;
	}
}
