package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * As a Principal, a role is identified by getName; getUserRoles builds each one from a single path
 * segment.
 */
public interface Role extends Principal, Serializable
{

    /** The setter method for Description
     * @param description the AMWebRole description to set
     */
    public void setDescription(String description);
    /** The getter method  for Description
     */
    public String getDescription();

    /** The setter method  for type
     * @param type  the Role's type to set
     */
    public void setType(String type);

    /** The getter method for AMWebRole's type
     */
    public String getType();

}
