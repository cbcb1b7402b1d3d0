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

	/**
	 * Exposes relativePath as a read-write property and userAgent as write-only, through
	 * setUserAgent.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor psd[] = new PropertyDescriptor[2];
			Class class1 = viewConfigClass;
			if(class1 == null)
				try
				{
					class1 = viewConfigClass = Class.forName("com.welvalia.ea.framework.config.ViewConfig");
				}
				catch(ClassNotFoundException classnotfoundexception)
				{
					throw new NoClassDefFoundError(classnotfoundexception.getMessage());
				}
			// Needs ViewConfig to have both getRelativePath and setRelativePath, or introspection
			// fails.
			psd[0] = new PropertyDescriptor("relativePath", class1);
			Class class2 = viewConfigClass;
			if(class2 == null)
				try
				{
					class2 = viewConfigClass = Class.forName("com.welvalia.ea.framework.config.ViewConfig");
				}
				catch(ClassNotFoundException classnotfoundexception1)
				{
					throw new NoClassDefFoundError(classnotfoundexception1.getMessage());
				}
			// No getter is named because setUserAgent takes a String while getUserAgent returns a
			// UserAgent.
			psd[1] = new PropertyDescriptor("userAgent", class2, null, "setUserAgent");
			return psd;
		}
		catch(IntrospectionException intrspectionexception)
		{
			// On introspection failure, falls back to the default descriptors from SimpleBeanInfo.
			return super.getPropertyDescriptors();
		}
	}

	static Class viewConfigClass;
}
