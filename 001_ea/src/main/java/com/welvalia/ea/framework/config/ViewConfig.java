package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.view.UserAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewConfig
{
	private UserAgent userAgent;
	private String relativePath;
	private ViewsConfig parent;
	private ArrayList compatibleUserAgents;
	private boolean configured=false;

	public ViewConfig()
	{
	}

	/**
	 * Prepare this configuration object to "freeze" its values
	 */
	public void freeze()
	{
		configured=true;
	}

	/**
	 * Sets the parent view set configuration for this view config
	 */
	public void setParent(ViewsConfig config)
	{
		if (configured)
			throw new IllegalStateException("Configuration is frozen");
		parent=config;
	}

	public ViewsConfig getParent()
	{
		return parent;
	}

	/**
	 * Sets the user agent name for this view config
	 */
	public void setUserAgent(String userAgent)
	{
		if (configured)
			throw new IllegalStateException("Configuration is frozen");
		// Repeated calls add more agent names to the same UserAgent instead of replacing it.
		if (this.userAgent == null)
			this.userAgent = new UserAgent();
		this.userAgent.addAgent(userAgent);
	}

	public UserAgent getUserAgent()
	{
		return userAgent;
	}

	/**
	 * Sets the relative path name for this view config
	 */
	public void setRelativePath(String path)
	{
		if (configured)
			throw new IllegalStateException("Configuration is frozen");
		relativePath=path;
	}

	public String getRelativePath()
	{
		return relativePath;
	}

	/**
	 * Returns an array-style list of all compatible UserAgents
	 */
	public List getCompatibleUserAgents()
	{
		// Null until the first compatible agent is added.
		return compatibleUserAgents;
	}

	/**
	 * Add a compatible UserAgent to the end of the Array-Style list of all
	 * compatible UserAgents
	 */
	public void addCompatibleUserAgent(String cUA)
	{
		if (configured)
			throw new IllegalStateException("Configuration is frozen");
		// Created lazily; entries keep insertion order and duplicates are kept.
		if (compatibleUserAgents == null)
			compatibleUserAgents=new ArrayList();
		compatibleUserAgents.add(cUA);
	}
}
