package com.welvalia.ea.framework.services;

import org.uddi4j.util.KeyedReference;

/**
 * KeyedReference whose tModel key can also be set through 'tmodelKey'
 */
public class WSKeyedReference extends KeyedReference{
   

    public WSKeyedReference(){
    }

    /**
     * Lets a 'tmodelKey' property set the inherited tModel key.
     */
    public void setTmodelKey(String tmodelKey ) {
      setTModelKey(tmodelKey);
    
    }
}
