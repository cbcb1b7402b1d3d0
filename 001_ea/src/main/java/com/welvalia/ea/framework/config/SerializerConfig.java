package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.resources.ResourceUtility;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.lang.reflect.Constructor;

import org.apache.xml.serialize.Serializer;

/**
 * Describes the Serializer used to render the ControllerResponse.  This config object
 * targets a ResponseProxy as the sole parameter to the new Serializer instance
 */
public class SerializerConfig
{
	private String method;
	private String type;
	private boolean configured=false;
	/**
	 * Built on the first newInstance call and reused; changing type afterwards does not rebuild
	 * it.
	 */
	private Constructor classConstructor;

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		if(configured)
			throw new IllegalStateException("Configuration is frozen");
		this.method = method;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		if(configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		else
		{
			this.type = type;
			return;
		}
	}

	/**
	 * Create a new instance of the specified Serializer
	 */
	public Serializer newInstance(ResponseProxy response)
	{
		// With no type set there is no serializer, and null is returned.
		if(type==null)
			return null;
		try
		{
			// The constructor lookup runs once; later calls only invoke it.
			if(classConstructor == null)
			{
				Class serializerClass = ResourceUtility.loadClass(type);
				Class classes[] = new Class[1];
				classes[0] = ResponseProxy.class;
				// The serializer class must declare a public constructor taking exactly one
				// ResponseProxy.
				classConstructor = serializerClass.getConstructor(classes);
			}
			return (Serializer)classConstructor.newInstance(new Object[] { response
			});
		}
		catch(Exception e)
		{
			// Any load, lookup or construction failure yields null instead of an exception, so
			// callers must check.
			return null;
		}
	}

	/**
	 * Freeze this Serializer configuration so that any attempted
	 * modification of this configuration object triggers an exception
	 */
	public void freeze()
	{
		// One-way: nothing resets this flag, so setters keep throwing after the first freeze.
		configured=true;
	}
}
