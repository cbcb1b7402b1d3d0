/*
 * Models a named security group whose identity, for equals and hashCode, is its name alone, and
 * which can carry a JNDI Attributes set read from an LDAP entry. Callers set the name through the
 * constructor or setName, then pass the entry's attributes to setAttributes. getAttribute and
 * getUniqueMembers then read from that stored set. Type and description are plain settable fields
 * that play no part in equality.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public abstract class AbstractGroup implements Serializable, Group
{
    protected String name;
    private String groupName = null;
    /**
     * Null until setAttributes is called; getAttribute returns null while it is null, and
     * getUniqueMembers needs it set beforehand.
     */
    private Attributes attributes = null;
    protected String type;
    protected String description;

       /**
    *  Default constructor
    */
        public AbstractGroup()
        {
        }

        public AbstractGroup(String name)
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

    /**
     * Hashes and compares by name only, so the name must be set before a group goes into a hash
     * set; two groups named "admins" are equal even if their type or description differ.
     */
    public int hashCode()
    {
        return getName().hashCode();
    }

    public boolean equals(Object another)
    {
        if(!(another instanceof AbstractGroup)) {
            return false;
        }

        AbstractGroup group = (AbstractGroup)another;
        return group.getName().equals(getName());
    }

        /**
         * Returns a single value: Attribute.get() yields one value, so for a multi-valued
         * attribute only one comes back; an unknown attribute id gives null.
         */
        public Object getAttribute(String attrName) throws Exception{
                if (this.attributes == null){
                        return null;
                }

                Object result = null;
                Attribute attr = null;

                //Get attributes from LDAP
                attr = attributes.get(attrName);

                if (attr != null) {
                        result = attr.get();
                }

                return result;
        }

        public void setAttributes(Attributes attributes){
                this.attributes = attributes;
        }

        /**
         * Collects every uniqueMember value as a String, giving null when the attribute is absent
         * and an empty list when it is present with no values; naming errors from the enumeration
         * propagate to the caller.
         */
        public List getUniqueMembers() throws Exception{
                List result = null;
                Attribute uniqueMemberAttr = null;
                NamingEnumeration userDNs = null;
                Object attr = attributes.get(Constants.LDAP_GROUP_UNIQUE_MEMBER);

                if (attr != null) {
                        uniqueMemberAttr = (Attribute) attr;
                        userDNs = uniqueMemberAttr.getAll();
                        result = new ArrayList();

                        while (userDNs.hasMore())
                                result.add((String)userDNs.next());
                }
                else
                        return result;
                return result;
        }

}
