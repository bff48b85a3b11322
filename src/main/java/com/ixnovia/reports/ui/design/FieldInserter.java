package com.ixnovia.reports.ui.design;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
 * UNO client of a running OpenOffice.org: opens a document there and inserts input fields at the
 * document's view cursor.
 */
public class FieldInserter {
	protected XComponentContext context;
	protected XComponent document;

	/**
	 * Connects to the office listening on the given connection, e.g.
	 * <code>socket,host=localhost,port=2002</code>.
	 */
	public FieldInserter(String connection) throws Exception {
		// The local bootstrap context is needed only to create the resolver; all later calls go to
		// the remote office.
		XUnoUrlResolver resolver = UnoUrlResolver.create(Bootstrap.createInitialComponentContext(null));
		// For "socket,host=localhost,port=2002" this resolves
		// "uno:socket,host=localhost,port=2002;urp;StarOffice.ComponentContext".
		Object remote = resolver.resolve("uno:" + connection + ";urp;StarOffice.ComponentContext");
		context = UnoRuntime.queryInterface(XComponentContext.class, remote);
	}

	/**
	 * Loads the document at the URL into a new frame, or a new Writer document for an empty URL.
	 */
	public void openDocument(String url) throws Exception {
		Object desktop = context.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", context);
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);
		if (url == null || "".equals(url)) url = "private:factory/swriter";
		// "_blank" opens a new frame; no search flags or load properties are passed.
		document = loader.loadComponentFromURL(url, "_blank", 0, new PropertyValue[0]);
	}

	/**
	 * Inserts an input field with the name as its hint and the content as its text at the view
	 * cursor of the opened document.
	 */
	public void insertField(String name, String content) throws Exception {
		// openDocument must have been called first, or document is null.
		XModel model = UnoRuntime.queryInterface(XModel.class, document);
		// The view cursor follows the user's current position in the open window.
		XTextViewCursor cursor = UnoRuntime.queryInterface(XTextViewCursorSupplier.class, model.getCurrentController()).getViewCursor();
		Object field = UnoRuntime.queryInterface(XMultiServiceFactory.class, document).createInstance("com.sun.star.text.TextField.Input");
		XPropertySet properties = UnoRuntime.queryInterface(XPropertySet.class, field);
		properties.setPropertyValue("Hint", name);
		properties.setPropertyValue("Content", content);
		// With absorb false, any selected text under the cursor is kept rather than replaced.
		cursor.getText().insertTextContent(cursor, UnoRuntime.queryInterface(XTextContent.class, field), false);
	}
}
