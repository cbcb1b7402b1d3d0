/*
 * Stand-in for an EJB container (the application server's), which isn't rebuilt here: it deploys
 * a session bean class under a JNDI name. The bound home implements the home interface; each of
 * its create methods makes a bean instance (calling the bean's matching ejbCreate, if any) and
 * returns a remote object implementing the remote interface, whose methods run on that bean.
 */
package stubs.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class EJBContainer {

	/**
	 * Binds a home for the bean class under the JNDI name (intermediate contexts are made as
	 * needed) and returns it.
	 */
	public static EJBHome deploy(String jndiName, final Class homeInterface, final Class remoteInterface, final Class beanClass)
			throws NamingException {
		final Object[] home = new Object[1];
		home[0] = Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] { homeInterface }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					return objectMethod(proxy, method, args, "home of " + beanClass.getName());
				}
				if (!method.getName().startsWith("create")) {
					throw new RemoteException(method.getName() + " is not supported by this container");
				}
				Object bean = beanClass.getDeclaredConstructor().newInstance();
				Method ejbCreate = findMethod(beanClass, "ejbC" + method.getName().substring(1), method.getParameterTypes());
				if (ejbCreate != null) {
					call(ejbCreate, bean, args);
				}
				return remote(remoteInterface, bean, (EJBHome) home[0]);
			}
		});
		Context context = new InitialContext(environment());
		String[] names = jndiName.split("/");
		for (int i = 0; i < names.length - 1; i++) {
			try {
				context = (Context) context.lookup(names[i]);
			} catch (NameNotFoundException e) {
				context = context.createSubcontext(names[i]);
			}
		}
		context.rebind(names[names.length - 1], home[0]);
		return (EJBHome) home[0];
	}

	private static Object remote(Class remoteInterface, final Object bean, final EJBHome home) {
		return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] { remoteInterface }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					return objectMethod(proxy, method, args, bean.toString());
				}
				if (method.getDeclaringClass() == EJBObject.class) {
					if (method.getName().equals("getEJBHome")) {
						return home;
					}
					if (method.getName().equals("isIdentical")) {
						return Boolean.valueOf(proxy == args[0]);
					}
					if (method.getName().equals("remove")) {
						Method ejbRemove = findMethod(bean.getClass(), "ejbRemove", new Class[0]);
						return ejbRemove == null ? null : call(ejbRemove, bean, null);
					}
					throw new RemoteException(method.getName() + " is not supported by this container");
				}
				Method target = findMethod(bean.getClass(), method.getName(), method.getParameterTypes());
				if (target == null) {
					throw new RemoteException("The bean has no method " + method.getName());
				}
				return call(target, bean, args);
			}
		});
	}

	private static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
		if (method.getName().equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		}
		if (method.getName().equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		return name;
	}

	private static Method findMethod(Class type, String name, Class[] parameterTypes) {
		try {
			return type.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Object call(Method method, Object bean, Object[] args) throws Throwable {
		try {
			return method.invoke(bean, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	private static Hashtable environment() {
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		return environment;
	}
}
