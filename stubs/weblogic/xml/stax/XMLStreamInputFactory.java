/*
 * Passes each reader-creation call and each resolver, reporter, allocator and property setting to
 * one JDK factory held per instance, so settings made on this factory apply to the readers it
 * creates.
 */
package weblogic.xml.stax;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.stream.EventFilter;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLReporter;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.XMLEventAllocator;
import javax.xml.transform.Source;

/**
 * Stand-in for WebLogic's StAX input factory, not the real thing: hands every call on to the JDK's own
 * StAX factory.
 */
public class XMLStreamInputFactory extends XMLInputFactory
{
	/**
	 * newDefaultFactory skips the system-property and service-file lookup and gives the JDK's
	 * built-in implementation, so the delegate cannot be this class even when this class is the
	 * configured factory.
	 */
	private final XMLInputFactory jdk=XMLInputFactory.newDefaultFactory();

	public XMLStreamReader createXMLStreamReader(Reader reader) throws XMLStreamException
	{
		return jdk.createXMLStreamReader(reader);
	}

	public XMLStreamReader createXMLStreamReader(Source source) throws XMLStreamException
	{
		return jdk.createXMLStreamReader(source);
	}

	public XMLStreamReader createXMLStreamReader(InputStream stream) throws XMLStreamException
	{
		return jdk.createXMLStreamReader(stream);
	}

	public XMLStreamReader createXMLStreamReader(InputStream stream, String encoding) throws XMLStreamException
	{
		return jdk.createXMLStreamReader(stream, encoding);
	}

	public XMLStreamReader createXMLStreamReader(String systemId, InputStream stream) throws XMLStreamException
	{
		return jdk.createXMLStreamReader(systemId, stream);
	}

	public XMLStreamReader createXMLStreamReader(String systemId, Reader reader) throws XMLStreamException
	{
		return jdk.createXMLStreamReader(systemId, reader);
	}

	public XMLEventReader createXMLEventReader(Reader reader) throws XMLStreamException
	{
		return jdk.createXMLEventReader(reader);
	}

	public XMLEventReader createXMLEventReader(String systemId, Reader reader) throws XMLStreamException
	{
		return jdk.createXMLEventReader(systemId, reader);
	}

	public XMLEventReader createXMLEventReader(XMLStreamReader reader) throws XMLStreamException
	{
		return jdk.createXMLEventReader(reader);
	}

	public XMLEventReader createXMLEventReader(Source source) throws XMLStreamException
	{
		return jdk.createXMLEventReader(source);
	}

	public XMLEventReader createXMLEventReader(InputStream stream) throws XMLStreamException
	{
		return jdk.createXMLEventReader(stream);
	}

	public XMLEventReader createXMLEventReader(InputStream stream, String encoding) throws XMLStreamException
	{
		return jdk.createXMLEventReader(stream, encoding);
	}

	public XMLEventReader createXMLEventReader(String systemId, InputStream stream) throws XMLStreamException
	{
		return jdk.createXMLEventReader(systemId, stream);
	}

	public XMLStreamReader createFilteredReader(XMLStreamReader reader, StreamFilter filter)
		throws XMLStreamException
	{
		return jdk.createFilteredReader(reader, filter);
	}

	public XMLEventReader createFilteredReader(XMLEventReader reader, EventFilter filter) throws XMLStreamException
	{
		return jdk.createFilteredReader(reader, filter);
	}

	public XMLResolver getXMLResolver()
	{
		return jdk.getXMLResolver();
	}

	public void setXMLResolver(XMLResolver resolver)
	{
		jdk.setXMLResolver(resolver);
	}

	public XMLReporter getXMLReporter()
	{
		return jdk.getXMLReporter();
	}

	public void setXMLReporter(XMLReporter reporter)
	{
		jdk.setXMLReporter(reporter);
	}

	public void setProperty(String name, Object value)
	{
		jdk.setProperty(name, value);
	}

	public Object getProperty(String name)
	{
		return jdk.getProperty(name);
	}

	public boolean isPropertySupported(String name)
	{
		return jdk.isPropertySupported(name);
	}

	public void setEventAllocator(XMLEventAllocator allocator)
	{
		jdk.setEventAllocator(allocator);
	}

	public XMLEventAllocator getEventAllocator()
	{
		return jdk.getEventAllocator();
	}
}
