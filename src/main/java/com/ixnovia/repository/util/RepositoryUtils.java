package com.ixnovia.repository.util;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentActivity;
import com.ixnovia.repository.impl.local.LocalRepositoryDocument;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Helpers over repository documents.
 */
public class RepositoryUtils {

	/** Replaces the document's content with the text, written as UTF-8. */
	public static void setContent(RepositoryDocument doc, String content) throws IOException {
		// Closing the writer also closes the document's stream, after the encoded text is flushed.
		Writer out = new OutputStreamWriter(doc.getOutputStream(), "UTF-8");
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	/**
	 * Runs the activity on a local document for the component asking: WRITE opens its file in the
	 * desktop's editing application or, where the desktop cannot edit but can open, in the
	 * application the desktop opens that file's type with. Throws UnsupportedOperationException
	 * where the desktop can do neither, IOException where no application edits or opens that file.
	 */
	public static void executeActivity(RepositoryDocument doc, RepositoryDocumentActivity activity, Component parent) throws IOException {
		// Only local documents are accepted; any other kind fails this cast with
		// ClassCastException.
		File file = ((LocalRepositoryDocument) doc).getFile();
		// EDIT is preferred; OPEN is tried only where EDIT is unsupported.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT))
			Desktop.getDesktop().edit(file);
		else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			Desktop.getDesktop().open(file);
		else
			throw new UnsupportedOperationException("The desktop cannot open " + file + " for editing");
	}
}
