/*
 * Renders XSL-FO with FOP in three ways: save writes PDF to a stream, print hands AWT-rendered
 * pages to a printer job, and preview shows them in FOP's preview window. All three go through
 * render, which resets the one tree builder this object owns and plugs in a new StreamRenderer
 * wrapping the chosen renderer. A SAX parser then feeds the FO to it. The append methods always
 * throw, matching isAppendable returning false.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.StreamRenderer;
import org.apache.fop.apps.Version;
import org.apache.fop.configuration.ConfigurationReader;
import org.apache.fop.extensions.ExtensionElementMapping;
import org.apache.fop.fo.StandardElementMapping;
import org.apache.fop.messaging.MessageHandler;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.awt.AWTRenderer;
import org.apache.fop.render.pdf.PDFRenderer;
import org.apache.fop.svg.SVGElementMapping;
import org.apache.fop.viewer.PreviewDialog;
import org.apache.fop.viewer.SecureResourceBundle;
import org.apache.fop.viewer.Translator;
import org.apache.fop.viewer.UserMessage;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Store manager for XSL-FO rendered by FOP: to PDF, to a printer and to FOP's preview window.
 * The FO is read through a {@link CancellableFOTreeBuilder}, so {@link #cancel()} stops a rendering.
 */
public class FOPStoreManager implements StoreManager
{
	/**
	 * One warn-level logger is shared by the tree builder, FOP's message handler and every
	 * renderer.
	 */
	private final Logger log=new ConsoleLogger(ConsoleLogger.LEVEL_WARN);
	/**
	 * Reused by every render, which resets it before each parse.
	 */
	private final CancellableFOTreeBuilder treeBuilder=new CancellableFOTreeBuilder();

	public FOPStoreManager()
	{
		treeBuilder.setLogger(log);
		// The mappings are registered once here and survive the resets in render; they let the
		// builder handle FO, SVG and FOP extension elements.
		new StandardElementMapping().addToBuilder(treeBuilder);
		new SVGElementMapping().addToBuilder(treeBuilder);
		new ExtensionElementMapping().addToBuilder(treeBuilder);
	}

	public synchronized void cancel() throws ReportException
	{
		treeBuilder.cancel();
	}

	public String getDocumentExtension()
	{
		return "pdf";
	}

	public void save(InputStream src, OutputStream os) throws ReportException
	{
		render(src, os, new PDFRenderer());
	}

	public boolean isAppendable()
	{
		return false;
	}

	public void appendHeader(OutputStream os) throws ReportException
	{
		throw new UnsupportedOperationException();
	}

	public void appendData(InputStream src, OutputStream os) throws ReportException
	{
		throw new UnsupportedOperationException();
	}

	public void appendFooter(OutputStream os) throws ReportException
	{
		throw new UnsupportedOperationException();
	}

	public void print(InputStream src, PrinterJob pj) throws ReportException
	{
		// The whole FO is rendered before setPageable, so the printer job sees every page; the
		// renderer itself is the Pageable.
		AWTRenderer renderer=new AWTRenderer(bundle("resources"));
		render(src, null, renderer);
		pj.setPageable(renderer);
		try
		{
			pj.print();
		}
		catch(PrinterException e)
		{
			throw new ReportException(e);
		}
	}

	/**
	 * Shows the first pages of the rendered FO in FOP's preview window.
	 */
	public void preview(InputStream src, int pages) throws ReportException
	{
		Translator res=bundle("resources");
		UserMessage.setTranslator(bundle("messages"));
		AWTRenderer renderer=new AWTRenderer(res);
		render(src, null, renderer);
		// Trims the rendered pages to the first pages ones: with 5 rendered and pages 2, index 2
		// is removed three times, leaving pages 0 and 1. When pages is at least the count, nothing
		// is removed.
		while(renderer.getNumberOfPages()>pages)
			renderer.removePage(pages);
		PreviewDialog frame=new PreviewDialog(renderer, res);
		renderer.setComponent(frame);
		renderer.setProgressListener(frame);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.validate();
		frame.setVisible(true);
		frame.showPage();
	}

	/**
	 * Feeds the FO through the tree builder into the renderer; os may be null for the AWT renderer.
	 * A cancelled building throws the tree builder's ReportException.
	 */
	private void render(InputStream src, OutputStream os, Renderer renderer) throws ReportException
	{
		// A static FOP setting, so it applies to every rendering in the process.
		MessageHandler.setScreenLogger(log);
		renderer.setLogger(log);
		renderer.setProducer(Version.getVersion());
		// For the AWT renderer os is null and the pages stay in the renderer.
		StreamRenderer streamRenderer=new StreamRenderer(os, renderer);
		streamRenderer.setLogger(log);
		try
		{
			XMLReader parser=ConfigurationReader.createParser();
			// Cleared before the new stream renderer is attached, so nothing from an earlier
			// rendering carries over.
			treeBuilder.reset();
			treeBuilder.setStreamRenderer(streamRenderer);
			parser.setContentHandler(treeBuilder);
			parser.parse(new InputSource(src));
		}
		catch(SAXException e)
		{
			// SAX wraps exceptions thrown by the content handler; unwrapping lets a
			// ReportException from the tree builder reach the caller as it was thrown.
			if(e.getException() instanceof ReportException)
				throw (ReportException)e.getException();
			throw new ReportException(e);
		}
		catch(FOPException e)
		{
			throw new ReportException(e);
		}
		catch(IOException e)
		{
			throw new ReportException(e);
		}
	}

	/** FOP's viewer texts in the user's language, English when there are none. */
	private Translator bundle(String name)
	{
		// For name "messages" and user.language "de", this tries
		// /org/apache/fop/viewer/resources/messages.de, then messages.en.
		String path="/org/apache/fop/viewer/resources/"+name+".";
		InputStream in=PreviewDialog.class.getResourceAsStream(path+System.getProperty("user.language"));
		if(in==null)
			in=PreviewDialog.class.getResourceAsStream(path+"en");
		return new SecureResourceBundle(in);
	}
}
