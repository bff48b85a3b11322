package standin.container;

import com.ixnovia.mail.MailerHome;
import com.ixnovia.reports.job.JobEJB;
import com.ixnovia.reports.job.JobHome;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Collections;

import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;

import standin.mail.MailerBean;

/**
 * Stand-in for the EJB container that hosts the report job, not the real thing. deploy() selects
 * the in-memory naming (system property java.naming.factory.initial), installs the javax.rmi
 * delegate (javax.rmi.CORBA.PortableRemoteObjectClass) and binds the beans' homes; other beans and
 * resources are bound the same way with bind(). A home's create() makes a new bean, calls its
 * ejbCreate with the same arguments and hands back a remote view that runs the bean's methods in
 * the caller's thread; a runtime exception of the bean reaches the caller as a RemoteException, as
 * it does from a container. The JMS provider is ActiveMQ's broker embedded in this JVM (the real
 * thing), started by the first connection and stopped when the last one closes.
 */
public class Container {

	public static final String JOB = "java:comp/env/ejb/Job";
	public static final String MAILER = "java:comp/env/ejb/Mailer";
	public static final String TOPIC_CONNECTION_FACTORY = "java:comp/env/jms/TopicConnectionFactory";
	public static final String REPORT_TOPIC = "java:comp/env/jms/reportTopic";
	public static final String BROKER_URL = "vm://localhost?broker.persistent=false&broker.useJmx=false";

	public static synchronized void deploy() {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", RemoteObjectDelegate.class.getName());
		bind(JOB, home(JobHome.class, JobEJB.class));
		bind(MAILER, home(MailerHome.class, MailerBean.class));
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER_URL);
		// the job's blocks travel as object messages
		factory.setTrustedPackages(Collections.singletonList("com.ixnovia.reports.job"));
		bind(TOPIC_CONNECTION_FACTORY, factory);
		bind(REPORT_TOPIC, new ActiveMQTopic("reportTopic"));
	}

	public static void bind(String name, Object obj) {
		MemoryContextFactory.bind(name, obj);
	}

	/**
	 * A home of the given interface whose create methods make beans of beanClass.
	 */
	public static Object home(Class homeType, final Class beanClass) {
		return Proxy.newProxyInstance(homeType.getClassLoader(), new Class[]{homeType}, new InvocationHandler() {
			public Object invoke(Object home, Method m, Object[] args) throws Throwable {
				if (m.getDeclaringClass() == Object.class)
					return objectMethod(home, m, args, "home of " + beanClass.getName());
				// A real EJB home also offers remove, getEJBMetaData and getHomeHandle; here any
				// method but create throws RemoteException.
				if (!"create".equals(m.getName()))
					throw new RemoteException(m.getName() + " is not supported by the container stand-in");
				Object bean = beanClass.getDeclaredConstructor().newInstance();
				call(bean, "ejbCreate", m, args);
				return remote(m.getReturnType(), bean);
			}
		});
	}

	private static Object remote(Class remoteType, final Object bean) {
		return Proxy.newProxyInstance(remoteType.getClassLoader(), new Class[]{remoteType}, new InvocationHandler() {
			public Object invoke(Object remote, Method m, Object[] args) throws Throwable {
				if (m.getDeclaringClass() == Object.class)
					return objectMethod(remote, m, args, "remote view of " + bean.getClass().getName());
				return call(bean, m.getName(), m, args);
			}
		});
	}

	/**
	 * Calls the bean's method of the given name with the parameter types of m.
	 */
	private static Object call(Object bean, String name, Method m, Object[] args) throws Throwable {
		Method target;
		try {
			target = bean.getClass().getMethod(name, m.getParameterTypes());
		} catch (NoSuchMethodException e) {
			throw new RemoteException(name + " is not supported by the container stand-in");
		}
		try {
			return target.invoke(bean, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw new RemoteException(bean.getClass().getName() + "." + name + " failed", e.getCause());
			throw e.getCause();
		}
	}

	/**
	 * equals, hashCode and toString of the proxies: identity, and a description.
	 */
	static Object objectMethod(Object proxy, Method m, Object[] args, String description) {
		if ("equals".equals(m.getName()))
			return Boolean.valueOf(proxy == args[0]);
		if ("hashCode".equals(m.getName()))
			return Integer.valueOf(System.identityHashCode(proxy));
		return description;
	}
}
