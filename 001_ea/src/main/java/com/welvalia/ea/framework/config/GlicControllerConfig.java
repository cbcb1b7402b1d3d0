/*
 * Holds the settings of one controller element: the servlet names it serves, the request processor
 * and multipart handler class names, and buffer, content-type, locale, cache and upload options.
 * Setters other than setName throw IllegalStateException once freeze has been called, so all
 * configuration must happen before freezing. getProcessorInstance builds the processor lazily on
 * first use from processorClass and initializes it with this object and the application config set
 * at that moment.
 */
package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.controller.GlicRequestProcessor;
import com.welvalia.ea.framework.resources.ResourceUtility;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

public class GlicControllerConfig {

	/**
	 * volatile so the double-checked locking in getProcessorInstance hands other threads a fully
	 * initialized processor.
	 */
	private volatile GlicRequestProcessor processor;

	/**
	 * Each name is stored as both key and value, acting as a set; adding the same name twice
	 * leaves one entry.
	 */
	private HashMap servletNames = new HashMap();

	private String name;

	public GlicControllerConfig() {
		super();
		// These assignments run after the field initializers, so they replace the defaults
		// declared on processorClass and multipartClass.
		processorClass = "com.welvalia.ea.framework.controller.GlicRequestProcessor";
		multipartClass = "com.welvalia.ea.framework.util.GlicDiskMultipartRequestHandler";
	}

	public boolean hasServletName(String servletName) {
		return (servletNames.get(servletName) != null);
	}

	public void addServletName(String aServletName) {

		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}

		servletNames.put(aServletName, aServletName);
	}

	public String getName() {

		return this.name;

	}

	public void setName(String aName) {

		this.name = aName;

	}

	protected GlicApplicationConfig applicationConfig = null;

	public GlicApplicationConfig getApplicationConfig() {

		return applicationConfig;
	}

	public void setApplicationConfig(GlicApplicationConfig applicationConfig) {

		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		this.applicationConfig = applicationConfig;
	}

	public GlicRequestProcessor getProcessorInstance()
			throws javax.servlet.ServletException {

		if (processor == null) {
			synchronized (this) {
				if (processor == null) {
					try {
						// The field is assigned only after init succeeds, so a failing init leaves
						// processor null and the next call tries again.
						GlicRequestProcessor created = (GlicRequestProcessor) ResourceUtility
								.newInstance(processorClass);
						created.init(this, getApplicationConfig());
						processor = created;
					
					} catch (Throwable t) {
						// Any failure, Errors included, from loading, instantiating or
						// initializing is rethrown as UnavailableException naming the class.
						throw new UnavailableException(
								"Cannot initialize RequestProcessor of class "
										+ processorClass + ": " + t);
					}
				}
			}
		}if(getApplicationConfig().getLogger().isDebugEnabled())
			getApplicationConfig().getLogger().debug(
					"[GlicControllerConfig]: method :getProcessorInstance : processor : "+processor.getClass().getName());
		return (processor);

	}

	protected boolean configured = false;

	protected int bufferSize = 4096;

	public int getBufferSize() {

		return this.bufferSize;

	}

	public void setBufferSize(int bufferSize) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.bufferSize = bufferSize;

	}

	protected String contentType = "text/html";

	public String getContentType() {

		return this.contentType;

	}

	public void setContentType(String contentType) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.contentType = contentType;

	}

	protected int debug = 0;

	public int getDebug() {

		return this.debug;

	}

	public void setDebug(int debug) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.debug = debug;

	}

	protected boolean locale = false;

	public boolean getLocale() {

		return this.locale;

	}

	public void setLocale(boolean locale) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.locale = locale;

	}

	/**
	 * Kept as text with a unit suffix; the default is 250M.
	 */
	protected String maxFileSize = "250M";

	public String getMaxFileSize() {

		return this.maxFileSize;

	}

	public void setMaxFileSize(String maxFileSize) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.maxFileSize = maxFileSize;

	}

	protected String multipartClass = "com.welvalia.ea.framework.web.upload.DiskMultipartRequestHandler";

	public String getMultipartClass() {

		return this.multipartClass;

	}

	public void setMultipartClass(String multipartClass) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.multipartClass = multipartClass;

	}

	protected boolean nocache = false;

	public boolean getNocache() {

		return this.nocache;

	}

	public void setNocache(boolean nocache) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.nocache = nocache;

	}

	protected String processorClass = "com.welvalia.ea.framework.web.action.RequestProcessor";

	public String getProcessorClass() {

		return this.processorClass;

	}

	public void setProcessorClass(String processorClass) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.processorClass = processorClass;

	}

	protected String tempDir = null;

	public String getTempDir() {

		return this.tempDir;

	}

	public void setTempDir(String tempDir) {

		if (configured)
			throw new IllegalStateException("Configuration is frozen");

		this.tempDir = tempDir;

	}

	/**
	 * Nothing resets configured, so after this every guarded setter throws.
	 */
	public void freeze() {

		this.configured = true;

	}

	/**
	 * contentType, maxFileSize and tempDir appear only when non-null; debug, multipartClass, name
	 * and the servlet names are left out.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer("ControllerConfig[");
		sb.append("bufferSize=");
		sb.append(this.bufferSize);
		if (contentType != null) {
			sb.append(",contentType=");
			sb.append(this.contentType);
		}

		sb.append(",locale=");
		sb.append(this.locale);
		if (this.maxFileSize != null) {
			sb.append(",maxFileSzie=");
			sb.append(this.maxFileSize);
		}

		sb.append(",nocache=");
		sb.append(this.nocache);
		sb.append(",processorClass=");
		sb.append(this.processorClass);
		if (this.tempDir != null) {
			sb.append(",tempDir=");
			sb.append(this.tempDir);
		}

		sb.append("]");
		return (sb.toString());

	}

}
