package standin.container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's naming service, not the real thing: every context it
 * gives looks names up in one in-memory map, filled by {@link Container}. It is chosen by the
 * java.naming.factory.initial system property, which {@link Container#deploy()} sets.
 */
public class MemoryContextFactory implements InitialContextFactory {

	private static final Map bindings = new ConcurrentHashMap();

	/**
	 * Binds a name, replacing what was bound under it.
	 */
	public static void bind(String name, Object obj) {
		bindings.put(name, obj);
	}

	public Context getInitialContext(Hashtable env) {
		return (Context) Proxy.newProxyInstance(MemoryContextFactory.class.getClassLoader(), new Class[]{Context.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
				if ("lookup".equals(m.getName())) {
					// An empty name is a plain key here; JNDI returns a new context for it.
					Object obj = bindings.get(args[0].toString());
					if (obj == null)
						throw new NameNotFoundException(args[0] + " is not bound");
					return obj;
				}
				// a context holds nothing of its own to release
				if ("close".equals(m.getName()))
					return null;
				if (m.getDeclaringClass() == Object.class)
					return Container.objectMethod(proxy, m, args, "in-memory naming context");
				throw new OperationNotSupportedException(m.getName() + " is not supported by the in-memory naming");
			}
		});
	}
}
