package com.welvalia.ea.framework.adapters.cics;

import com.welvalia.ea.framework.adapters.AccessBean;
import com.welvalia.ea.framework.adapters.GlicAdapter;

public class CICSAdapter extends GlicAdapter {

	/**
	 * Register an access bean with this adapter.
	 */
	public void addAccessBean(AccessBean aBean)
	{
		// A bean with a name already registered replaces the earlier one.
		accessBeans.put(aBean.getName(), aBean);
		// reference the adapter object.
		aBean.setAdapter(this);
		// if no props are set, then set the bean properties to be the
		// same as the adapter props.
		if (aBean.getBeanProps() == null)
		{
			// Beans without their own properties share the adapter's properties object.
			aBean.setBeanProps(getAdapterProps());
		}
	}
	
	/**
	 * Find and return an access bean by name
	 * @param name
	 */
	public CICSAccessBean findCICSAccessBean(String name)
	{
		// Throws ClassCastException if the name maps to a bean of another type, and returns null
		// if absent.
		return (CICSAccessBean) accessBeans.get(name);
	}
}
