package standin.container;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * Stand-in for the ORB's javax.rmi delegate that an application server installs, not the real
 * thing: the beans of {@link Container} live in the caller's JVM, so narrowing is a cast and there
 * is no remote transport. {@link Container#deploy()} names it in the
 * javax.rmi.CORBA.PortableRemoteObjectClass system property.
 */
public class RemoteObjectDelegate implements PortableRemoteObjectDelegate {

	public Object narrow(Object narrowFrom, Class narrowTo) {
		return narrowTo.cast(narrowFrom);
	}

	/**
	 * An ORB's delegate would export the object; this one throws.
	 */
	public void exportObject(Remote obj) {
		throw new UnsupportedOperationException("no remote transport in the container stand-in");
	}

	public Remote toStub(Remote obj) {
		throw new UnsupportedOperationException("no remote transport in the container stand-in");
	}

	public void unexportObject(Remote obj) {
		throw new UnsupportedOperationException("no remote transport in the container stand-in");
	}

	public void connect(Remote target, Remote source) {
		throw new UnsupportedOperationException("no remote transport in the container stand-in");
	}
}
