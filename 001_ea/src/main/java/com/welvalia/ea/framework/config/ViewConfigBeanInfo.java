/*
 * Exposes two ViewConfig bean properties to introspection: relativePath through its getter and
 * setter, and userAgent as write-only through setUserAgent. If building the descriptors fails, the
 * inherited SimpleBeanInfo result, null, is returned instead.
 */
package com.welvalia.ea.framework.config;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ViewConfigBeanInfo extends SimpleBeanInfo
	implements BeanInfo
{
	public static void main(String args[])
	{
	}

	public ViewConfigBeanInfo()
	{
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor psd[] = new PropertyDescriptor[2];
			psd[0] = new PropertyDescriptor("relativePath", ViewConfig.class);
			psd[1] = new PropertyDescriptor("userAgent", ViewConfig.class, null, "setUserAgent");
			return psd;
		}
		catch(IntrospectionException introspectionException)
		{
			return super.getPropertyDescriptors();
		}
	}
}
