package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * Roles are identified by name alone: equals and hashCode both use getName, so a role looked up in
 * a role collection matches any role of the same name.
 */
public abstract class AbstractRole implements Serializable, Role
{
    protected String name;
    protected String type;
    protected String description;

    public AbstractRole()
    {
    }

    public AbstractRole(String name)
    {
        setName(name);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String aDescription)
    {
        this.description = aDescription;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String aName)
    {
        name = aName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String aType)
    {
        type = aType;
    }

    public String toString()
    {
        return getName();
    }

    public int hashCode()
    {
        // A role with a null name throws NullPointerException here, so name it before putting it
        // in a hashed collection.
        return getName().hashCode();
    }

    public boolean equals(Object another)
    {
        if(!(another instanceof AbstractRole)) {
            return false;
        }

        AbstractRole role = (AbstractRole)another;
        // Type and description play no part, and different subclasses compare equal by name. If
        // the other role's name is null, this throws NullPointerException.
        return role.getName().equals(getName());
    }
}
