package org.omg.CORBA;

/**
 * Stand-in for the CORBA exception of the same name, not the real thing: jboss-rmi's
 * javax.rmi.PortableRemoteObject names it, and JDK 17 has no CORBA, so without it that class
 * fails to load. Only its message constructor is used.
 */
public class INITIALIZE extends RuntimeException {

	/**
	 * Unlike CORBA's, not a SystemException.
	 */
	public INITIALIZE(String msg) {
		super(msg);
	}
}
