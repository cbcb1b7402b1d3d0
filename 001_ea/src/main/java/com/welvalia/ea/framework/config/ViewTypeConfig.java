package com.welvalia.ea.framework.config;

/**
 * Contains configuration about a view type, not unique to any particular
 * view.
 */
public class ViewTypeConfig
{
	private String rootPath;
	private String extension;
	private String servletName;
	private ViewsConfig parent;
	private boolean configured=false;

	public ViewTypeConfig()
	{
	}

	/**
	 * This constructor sets the fields directly, without checking the frozen flag.
	 */
	public ViewTypeConfig(String extension, String rootPath, String servletName)
	{
		this.extension=extension;
		this.rootPath=rootPath;
		this.servletName=servletName;
	}

	/**
	 * Sets the ViewsConfig that 'owns' this ViewTypeConfig object.
	 */
	public void setParent(ViewsConfig config)
	{
		if(configured)
			throw new IllegalStateException("Configuration is frozen");
		parent = config;
	}

	public ViewsConfig getParent()
	{
		return parent;
	}

	/**
	 * Sets the root context path for this view type
	 */
	public void setRootPath(String path)
	{
		if(configured)
			throw new IllegalStateException("Configuration is frozen");
		rootPath = path;
	}

	
	public String getRootPath()
	{
		return rootPath;
	}

	/**
	 * Sets the extension for this view type
	 */
	public void setExtension(String extension)
	{
		if(configured)
			throw new IllegalStateException("Configuration is frozen");
		this.extension = extension;
	}

	public String getExtension()
	{
		return extension;
	}

	/**
	 * Sets the servlet name for this view type
	 */
	public void setServletName(String servletName)
	{
		// The servlet name stays writable after freeze, unlike the other setters.
		this.servletName = servletName;
	}

	public String getServletName()
	{
		return servletName;
	}

	/**
	 * Freezes this configuration object so that it cannot be changed
	 */
	public void freeze()
	{
		// Nothing resets this flag; the path, extension and parent setters throw from now on.
		configured=true;
	}
}
