/*
 * Keeps access beans registered by name, links each back to this adapter and looks them up again
 * as JDBCAccessBean.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.adapters.AccessBean;
import com.welvalia.ea.framework.adapters.GlicAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCAdapter extends GlicAdapter {

    /**
     *   Apache Commons Log instance.
     */
    protected static transient Log log = LogFactory.getLog(JDBCAdapter.class.getName());
    
    public void addAccessBean(AccessBean aBean) {        
        
        if (log.isDebugEnabled()) {
           log.debug("Bean name: "+ aBean.getName());
        }
        accessBeans.put(aBean.getName(), aBean);
        aBean.setAdapter(this);
        // A bean with no properties of its own gets the adapter's; beans that already have
        // properties keep them.
        if(aBean.getBeanProps() == null) {
            aBean.setBeanProps(getAdapterProps());
        }
    }

    public JDBCAccessBean findJDBCAccessBean(String providerName) {
        return (JDBCAccessBean) accessBeans.get(providerName);
    }

}
