package com.welvalia.ea.framework.services.messaging;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The body of a map message: names and Serializable values.
 */
public class SerializableMap extends HashMap implements Serializable {

}
