/*
 * Maps symbolic constants to keys in a resource bundle and looks those keys up as strings,
 * optionally formatting them with MessageFormat arguments. The constants fall into groups: user
 * attribute keys prefixed glic.user., resource IDs, search base, filter and limit keys, group keys
 * prefixed group., and keys prefixed br.. The only shared state is the static bundle, which the
 * class initializer loads once before any lookup can run. Callers pass a constant to one of the
 * getProperty overloads and get back the bundle's text for that key, either raw or with
 * placeholders filled from a list.
 */
package com.welvalia.ea.framework.security.extensions.business;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityProperties {
    /**
     * Only the static initializer below writes to this logger, and only when the bundle cannot be
     * loaded.
     */
    protected static transient Log log = LogFactory.getLog(SecurityProperties.class.getName());

    /**
     * Keys for user attributes, each a bundle key of the form glic.user. followed by a name,
     * passed to getProperty to read whatever the bundle holds for it. These are compile-time
     * constant strings, so Java copies their values into calling classes, and changing a key here
     * means recompiling those callers.
     */
    public static final String GLIC_USER_AGENCYPRODUCERCODE = "glic.user.agencyProducerCode";
    public static final String GLIC_USER_ANNUITYCONTRACTNUMBER = "glic.user.annuityContractNumber";
    public static final String GLIC_USER_AUDIO = "glic.user.audio";
    public static final String GLIC_USER_BERKSHIREPRODUCERCODE = "glic.user.BerkshireProducerCode";
    public static final String GLIC_USER_BIRTHDATE = "glic.user.birthDate";
    public static final String GLIC_USER_BROKERCODE = "glic.user.brokerCode";
    public static final String GLIC_USER_BROKERID = "glic.user.brokerID";
    public static final String GLIC_USER_BUSINESSCATEGORY = "glic.user.businessCategory";
    public static final String GLIC_USER_CARLICENSE = "glic.user.carLicense";
    public static final String GLIC_USER_CHALLENGEANSWER = "glic.user.challengeAnswer";
    public static final String GLIC_USER_CHALLENGEQUESTION = "glic.user.challengeQuestion";
    public static final String GLIC_USER_CITY = "glic.user.city";
    public static final String GLIC_USER_CN = "glic.user.cn";
    public static final String GLIC_USER_COMPANYNAME = "glic.user.companyName";
    public static final String GLIC_USER_COUNTRYCODE = "glic.user.countryCode";
    public static final String GLIC_USER_CREATETIMESTAMP = "glic.user.createTimestamp";
    public static final String GLIC_USER_CREATORSNAME = "glic.user.creatorsName";
    public static final String GLIC_USER_DEPARTMENTNUMBER = "glic.user.departmentNumber";
    public static final String GLIC_USER_DESCRIPTION = "glic.user.description";
    public static final String GLIC_USER_DESTINATIONINDICATOR = "glic.user.destinationIndicator";
    public static final String GLIC_USER_DISPLAYNAME = "glic.user.displayName";
    public static final String GLIC_USER_EMAIL = "glic.user.email";
    public static final String GLIC_USER_EMPLOYEENUMBER = "glic.user.employeeNumber";
    public static final String GLIC_USER_EMPLOYEETYPE = "glic.user.employeeType";
    public static final String GLIC_USER_FACSIMILETELEPHONENUMBER = "glic.user.facsimileTelephoneNumber";
    public static final String GLIC_USER_FIRSTTIMELOGININDICATOR = "glic.user.firstTimeLoginIndicator";
    public static final String GLIC_USER_GIVENNAME = "glic.user.givenName";
    public static final String GLIC_USER_GIVENPASSWORD = "glic.user.givenPassword";
    public static final String GLIC_USER_GROUPPOLICYNUMBER = "glic.user.groupPolicyNumber";
    public static final String GLIC_USER_GROUPPOLICYRGO = "glic.user.groupPolicyRGO";
    public static final String GLIC_USER_GROUPPOLICYRHO = "glic.user.groupPolicyRHO";
    public static final String GLIC_USER_GROUPPOLICYROLE = "glic.user.groupPolicyRole";
    public static final String GLIC_USER_GROUPPOLICYSPONSORCLERKCODE = "glic.user.groupPolicySponsorClerkCode";
    public static final String GLIC_USER_HOMEFAX = "glic.user.homeFax";
    public static final String GLIC_USER_HOMEPAGEURL = "glic.user.homePageURL";
    public static final String GLIC_USER_HOMEPHONE = "glic.user.homePhone";
    public static final String GLIC_USER_HOMEPOSTALADDRESS = "glic.user.homePostalAddress";
    public static final String GLIC_USER_HOMEPOSTALATTENTION = "glic.user.homePostalAttention";
    public static final String GLIC_USER_HOMEPOSTALCITY = "glic.user.homePostalCity";
    public static final String GLIC_USER_HOMEPOSTALCODE = "glic.user.homePostalCode";
    public static final String GLIC_USER_HOMEPOSTALCOUNTRY = "glic.user.homePostalCountry";
    public static final String GLIC_USER_HOMEPOSTALSTATE = "glic.user.homePostalState";
    public static final String GLIC_USER_INITIALS = "glic.user.initials";
    public static final String GLIC_USER_INTERNATIONALISDNNUMBER = "glic.user.internationalISDNNumber";
    public static final String GLIC_USER_ISLOCKED = "glic.user.isLocked";
    public static final String GLIC_USER_ISREMOTEACCESSALLOWED = "glic.user.isRemoteAccessAllowed";
    public static final String GLIC_USER_ISSWITCHUSERALLOWED = "glic.user.isSwitchUserAllowed";
    public static final String GLIC_USER_ISVALID = "glic.user.isValid";
    public static final String GLIC_USER_JOBTITLE = "glic.user.jobTitle";
    public static final String GLIC_USER_JPEGPHOTO = "glic.user.jpegPhoto";
    /**
     * GLIC_USER_LOCALITYNAME and GLIC_USER_L hold the same key, so both read the same bundle
     * entry; the groups for o, ou, sn, st and uid below share keys the same way.
     */
    public static final String GLIC_USER_LOCALITYNAME = "glic.user.l";
    public static final String GLIC_USER_L = "glic.user.l";
    public static final String GLIC_USER_LABELEDURI = "glic.user.labeledURI";
    public static final String GLIC_USER_LASTMODIFIEDBY = "glic.user.lastModifiedBy";
    public static final String GLIC_USER_LASTMODIFIEDTIME = "glic.user.lastModifiedTime";
    public static final String GLIC_USER_LOCATION = "glic.user.location";
    public static final String GLIC_USER_MAIL = "glic.user.mail";
    public static final String GLIC_USER_MAILATTENTION = "glic.user.mailAttention";
    public static final String GLIC_USER_MAILLOCATION = "glic.user.mailLocation";
    public static final String GLIC_USER_MANAGER = "glic.user.manager";
    public static final String GLIC_USER_MIDDLENAME = "glic.user.middleName";
    public static final String GLIC_USER_MOBILE = "glic.user.mobile";
    /**
     * Three constants share the key glic.user.o and always return identical values.
     */
    public static final String GLIC_USER_ORGANIZATIONNAME = "glic.user.o";
    public static final String GLIC_USER_ORGANIZATION = "glic.user.o";
    public static final String GLIC_USER_O = "glic.user.o";
    public static final String GLIC_USER_OFFICERTYPE = "glic.user.officerType";
    public static final String GLIC_USER_OTHERTAXID = "glic.user.OtherTaxID";
    /**
     * Both names resolve to glic.user.ou.
     */
    public static final String GLIC_USER_ORGANIZATIONALUNITNAME = "glic.user.ou";
    public static final String GLIC_USER_OU = "glic.user.ou";
    public static final String GLIC_USER_PAGER = "glic.user.pager";
    public static final String GLIC_USER_PERSONALTITLE = "glic.user.personalTitle";
    public static final String GLIC_USER_PHOTO = "glic.user.photo";
    public static final String GLIC_USER_PHYSICALDELIVERYOFFICENAME = "glic.user.physicalDeliveryOfficeName";
    public static final String GLIC_USER_POSTALADDRESS = "glic.user.postalAddress";
    public static final String GLIC_USER_POSTALCODE = "glic.user.postalCode";
    public static final String GLIC_USER_POSTOFFICEBOX = "glic.user.postOfficeBox";
    public static final String GLIC_USER_PREFERREDDELIVERYMETHOD = "glic.user.preferredDeliveryMethod";
    public static final String GLIC_USER_PREFERREDLANGUAGE = "glic.user.preferredLanguage";
    public static final String GLIC_USER_PRIMARYAGENCYCODE = "glic.user.primaryAgencyCode";
    public static final String GLIC_USER_REGISTEREDADDRESS = "glic.user.registeredAddress";
    public static final String GLIC_USER_ROOMNUMBER = "glic.user.roomNumber";
    public static final String GLIC_USER_SECONDARYAGENCYCODE = "glic.user.secondaryAgencyCode";
    public static final String GLIC_USER_SECRETARY = "glic.user.secretary";
    public static final String GLIC_USER_SEEALSO = "glic.user.seeAlso";
    /**
     * SURNAME and SN are the same key, glic.user.sn.
     */
    public static final String GLIC_USER_SURNAME = "glic.user.sn";
    public static final String GLIC_USER_SN = "glic.user.sn";
    public static final String GLIC_USER_SOCIALSECURITYNUMBER = "glic.user.socialSecurityNumber";
    /**
     * Three names map to glic.user.st; any of them reads the same entry.
     */
    public static final String GLIC_USER_ST = "glic.user.st";
    public static final String GLIC_USER_STATEORPROVINCE = "glic.user.st";
    public static final String GLIC_USER_STATEORPROVINCENAME = "glic.user.st";
    public static final String GLIC_USER_STREET = "glic.user.street";
    public static final String GLIC_USER_SUBORDINATE = "glic.user.subordinate";
    public static final String GLIC_USER_TELEPHONENUMBER = "glic.user.telephoneNumber";
    public static final String GLIC_USER_TELETEXTERMINALIDENTIFIER = "glic.user.teletexTerminalIdentifier";
    public static final String GLIC_USER_TELEXNUMBER = "glic.user.telexNumber";
    public static final String GLIC_USER_TITLE = "glic.user.title";
    /**
     * USERID is an alias of UID: both are glic.user.uid.
     */
    public static final String GLIC_USER_UID = "glic.user.uid";
    public static final String GLIC_USER_USERID = "glic.user.uid";
    public static final String GLIC_USER_USERCERTIFICATE = "glic.user.userCertificate";
    public static final String GLIC_USER_USERPASSWORD = "glic.user.userPassword";
    public static final String GLIC_USER_USERPKCS12 = "glic.user.userPKCS12";
    public static final String GLIC_USER_USERSMIMECERTIFICATE = "glic.user.userSMIMECertificate";
    public static final String GLIC_USER_USERSTATUS = "glic.user.userStatus";
    public static final String GLIC_USER_USERTYPE = "glic.user.userType";
    public static final String GLIC_USER_X121ADDRESS = "glic.user.x121Address";
    public static final String GLIC_USER_X500UNIQUEIDENTIFIER = "glic.user.x500UniqueIdentifier";

    /**
     * Keys naming resources, looked up like any other entry through getProperty.
     */
    public static final String RESOURCE_LDAP_ID = "resource.ldap";
    public static final String RESOURCE_CMS_ID = "resource.cms";

    /**
     * Keys for search bases, filters, generic searches and limits. A filter entry containing
     * {0}-style placeholders can be filled through getProperty(key, params), where list elements
     * replace {0}, {1} and so on in order.
     */
    public static final String USER_SEARCH_BASE = "search.user.base";
    public static final String GROUP_SEARCH_BASE = "search.group.base";
    public static final String BR_SEARCH_BASE = "search.br.base";
    public static final String USER_SEARCH_FILTER = "search.user.filter";
    public static final String GROUP_SEARCH_FILTER = "search.group.filter";
    public static final String BR_SEARCH_FILTER = "search.br.filter";
    public static final String GROUP_SEARCH_GENERIC = "search.group.generic";
    public static final String BR_SEARCH_USER_TO_ROLE = "search.br.user.to.role";
    public static final String BR_SEARCH_USER_TO_GROUP = "search.br.user.to.group";
    public static final String BR_SEARCH_GENERIC = "search.br.generic";
    public static final String USER_SEARCH_GENERIC = "search.user.generic";
    public static final String CONTEXT_FACTORY = "context.factory";
    /**
     * Both limits come back from getProperty as strings; callers have to convert them to numbers
     * themselves, and a non-numeric entry would fail only at that conversion.
     */
    public static final String SEARCH_TIME_LIMIT = "search.time.limit";
    public static final String SEARCH_COUNT_LIMIT = "search.count.limit";

    /**
     * Group keys are prefixed group. rather than glic.user., so a user key and a group key with
     * the same suffix, such as departmentNumber, are separate bundle entries.
     */
    public static final String GROUP_CN = "group.cn";
    public static final String GROUP_MEMBER = "group.member";
    public static final String GROUP_ADMINDN = "group.adminDN";
    public static final String GROUP_ADMINGROUPDN = "group.adminGroupDN";
    public static final String GROUP_APPURL = "group.appURL";
    public static final String GROUP_DEPARTMENTNUMBER = "group.departmentNumber";
    public static final String GROUP_POLICYNUMBER = "group.groupPolicyNumber";
    public static final String GROUP_POLICYRGO = "group.groupPolicyRGO";
    public static final String GROUP_POLICYRHO = "group.groupPolicyRHO";
    public static final String GROUP_POLICYROLE = "group.groupPolicyRole";
    public static final String GROUP_SWITCHUSERALLOWED = "group.groupSwitchUserAllowed";
    public static final String GROUP_TYPECODE = "group.groupTypeCode";
    public static final String GROUP_ISAPP = "group.isApp";
    public static final String GROUP_ISPRIVILEGE = "group.isPrivilege";
    public static final String GROUP_ISREMOTEACCESSALLOWED = "group.isRemoteAccessAllowed";
    public static final String GROUP_ISROLE = "group.isRole";
    public static final String GROUP_ISVALID = "group.isValid";
    public static final String GROUP_LASTMODIFIEDBY = "group.lastModifiedBy";
    public static final String GROUP_LASTMODIFIEDTIME = "group.lastModifiedTime";
    public static final String GROUP_LOCATION = "group.location";
    public static final String GROUP_MANAGEDBY = "group.managedBy";
    public static final String GROUP_MANAGER = "group.manager";
    public static final String GROUP_OFFICERDN = "group.officerDN";
    public static final String GROUP_PARENTGROUP = "group.parentGroup";
    public static final String GROUP_PROFITCENTERCODE = "group.profitCenterCode";

    /**
     * Keys prefixed br.; the source and target keys come in matching pairs for user DNs and group
     * DNs.
     */
    public static final String BR_ID = "br.id";
    public static final String BR_ASSCSRCROLE = "br.associationSourceRole";
    public static final String BR_ASSCTRGROLE = "br.associationTargetRole";
    public static final String BR_ASSCTYPE = "br.associationType";
    public static final String BR_CREATETIMESTAMP = "br.createTimestamp";
    public static final String BR_CREATORSNAME = "br.creatorsName";
    public static final String BR_ISVALID = "br.isValid";
    public static final String BR_LASTMODIFIEDBY = "br.lastModifiedBy";
    public static final String BR_LASTMODIFIEDTIME = "br.lastModifiedTime";
    public static final String BR_SOURCEGROUPDN = "br.sourceGroupDN";
    public static final String BR_SOURCEUSERDN = "br.sourceUserDN";
    public static final String BR_TARGETGROUPDN = "br.targetGroupDN";
    public static final String BR_TARGETUSERDN = "br.targetUserDN";

    /**
     * Shared by every lookup; assigned once by the static initializer and left null if loading
     * failed.
     */
    private static ResourceBundle bundle = null;

    static {
        // ResourceBundle resolves this base name against the classpath, so a security.properties
        // file in this package is found; if none exists it throws MissingResourceException, which
        // is caught below.
        try {
            bundle = ResourceBundle.getBundle("com.welvalia.ea.framework.security.extensions.business.security");
        } catch (Exception e) {
            // The exception is logged without its cause and swallowed, so class initialization
            // still completes; the failure only shows later, when a getProperty call dereferences
            // the null bundle and throws NullPointerException.
            log.error("Failed to read security.properties.");
        }
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private SecurityProperties() {
    }

    /**
     * Returns the raw bundle text with no formatting, so braces and single quotes come back
     * unchanged; a key absent from the bundle makes getString throw MissingResourceException.
     */
    public static String getProperty(String key) {
        return bundle.getString(key);
    }

    /**
     * Treats the bundle value as a MessageFormat pattern and fills it with the list's elements as
     * arguments, in list order.
     */
    public static String getProperty(String key, List params) {
        // A null list takes the same path as the one-argument overload and returns the text
        // unparsed. An empty list still parses it, so single quotes in the entry are consumed and
        // a {0} with no matching argument stays in the output as {0}.
        if (params == null) {
            return bundle.getString(key);
        } else {
            // Passing an array of exactly the list's size lets toArray fill that array in place,
            // and elements keep their list order, so the first element becomes {0}.
            Object[] oParams = new Object[params.size()];
            oParams = params.toArray(oParams);
            // Example: if the entry holds (uid={0}) and params holds abc, the result is (uid=abc).
            return MessageFormat.format(bundle.getString(key), oParams);
        }
    }
}
