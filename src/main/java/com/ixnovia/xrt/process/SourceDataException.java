/*
 * Checked exception that source data handlers and expanders throw; its four constructors hand
 * message and cause straight to Exception.
 */
package com.ixnovia.xrt.process;

/**
 * Exception thrown by source data implementation
 */
public class SourceDataException extends Exception
{

    public SourceDataException()
    {
        super();
    }

    public SourceDataException(final String message)
    {
        super(message);
    }

    public SourceDataException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public SourceDataException(final Throwable cause)
    {
        super(cause);
    }
}
