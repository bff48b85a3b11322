package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.Marshalled;

/**
 * A string value: toString gives it, and equals also accepts the plain string.
 */
public interface StringObject extends Marshalled {
}
