/*
 * Collects the string names used when working with the content server: configuration keys, request
 * and response field keys, header keys, service names, result set names and the field names of two
 * kinds of search results. The class has no methods and keeps no state. Every member is a public
 * static final String set from a literal, so each is a compile-time constant. The compiler copies
 * the value into each class that references it, so an edited value reaches a caller only after
 * that caller is recompiled.
 */
package com.welvalia.ea.cms;

/**
 * CMS Constants
 * 
 */

public class CMSConstants {

    // Constants
    public static final String STELLENT_URL = "stellenturl";
    /**
     * These three constants, like STELLENT_URL, are configuration keys for locating the server.
     * Their spelling is part of the public name, so callers must use them exactly as written.
     */
    public static final String STELLLENT_WEBROOT = "stellentrooturl";
    public static final String STELLNET_SERVER = "stellentserver";
    /**
     * The four configuration key values are all lower case with no separators, and a Properties or
     * Map lookup matches keys by exact case, so a source keyed as stellentPrincipal would not be
     * found under this value.
     */
    public static final String STELLLENT_PRINCIPAL = "stellentprincipal";

    // Fields
    public static final String LEVEL_LIST = "LevelList";
    /**
     * These three keys carry no prefix, while X_LEVEL, X_PROFITCENTER and X_ORGANIZATION hold the
     * prefixed spellings such as xProfitCenter, so the two sets of names are different keys and
     * cannot stand in for each other.
     */
    public static final String PROFITCENTER_LIST = "ProfitCenterList";
    public static final String ORGANIZATION_LIST = "OrganizationList";
    public static final String SORT_FIELD = "SortField";
    public static final String SORT_ORDER = "SortOrder";
    public static final String SORT_SPEC = "SortSpec";
    public static final String QUERY_TEXT = "QueryText";
    public static final String PAGE_NUMBER = "PageNumber";
    public static final String NUM_PAGES = "NumPages";
    public static final String START_ROW = "StartRow";
    public static final String END_ROW = "EndRow";
    public static final String RESULT_COUNT = "ResultCount";
    public static final String IS_JAVA = "IsJava";
    /**
     * IDC_SERVICE and IDCSERVICE differ in the constant name only by an underscore, but their
     * values differ: this one is the bare IdcService, while IDCSERVICE holds the same word behind
     * the IdcHeader: prefix.
     */
    public static final String IDC_SERVICE = "IdcService";
    public static final String TOTAL_ROWS = "TotalRows";
    public static final String RENDITION = "Rendition";
    /**
     * MIMETYPE and FILENAME are lower camel case, unlike the capitalized keys around them, and
     * because keys match case-sensitively, writing MimeType here would produce a different key.
     */
    public static final String MIMETYPE = "mimeType";
    public static final String FILENAME = "fileName";
    /**
     * The value is getDocInfo in lower camel case, which is not the same string as the DOC_INFO or
     * GET_DOC_CONFIG_INFO service names below, even though the constant names look related.
     */
    public static final String GET_DOC_INFO = "getDocInfo";
    public static final String REVISION_SELECTION_METHOD = "RevisionSelectionMethod";

    /**
     * The five header keys share the IdcHeader: prefix. Each is therefore a separate key from any
     * unprefixed name with the same tail, such as IDCSERVICE against IDC_SERVICE.
     */
    public static final String CONTENT_TYPE = "IdcHeader:CONTENT_TYPE";
    public static final String CONTENT_LENGTH = "IdcHeader:CONTENT_LENGTH";
    public static final String BOUNDARY = "IdcHeader:BOUNDARY";
    public static final String IDCSERVICE = "IdcHeader:IdcService";
    public static final String HTTP_USER_AGENT = "IdcHeader:HTTP_USER_AGENT";
    
    /**
     * Both values are lower camel case, so they follow the same case-sensitive matching as
     * MIMETYPE and FILENAME.
     */
    public static final String MONITORED_TOPICS = "monitoredTopics";    
    public static final String WF_REJECT_MESSAGE = "wfRejectMessage";

    // Idc Services
    public static final String ADD_GROUP = "ADD_GROUP";
    /**
     * Each service constant in this section holds a value identical to its own name, for example
     * CHECKOUT_BY_NAME holds "CHECKOUT_BY_NAME". Renaming a constant therefore leaves its value
     * unchanged, while editing the literal changes the service name that callers pass.
     */
    public static final String DOC_INFO = "DOC_INFO";
    public static final String DOC_INFO_BY_NAME = "DOC_INFO_BY_NAME";
    public static final String CHECKIN_LIST = "CHECKIN_LIST";
    public static final String CHECKIN_NEW = "CHECKIN_NEW";
    public static final String CHECKIN_SEL_FORM = "CHECKIN_SEL_FORM";
    public static final String CHECKIN_UNIVERSAL = "CHECKIN_UNIVERSAL";
    public static final String CHECKOUT_BY_NAME = "CHECKOUT_BY_NAME";
    public static final String CHECKOUT = "CHECKOUT";
    public static final String UNDO_CHECKOUT = "UNDO_CHECKOUT";
    public static final String DELETE_REV = "DELETE_REV";
    public static final String SUBSCRIPTION_LIST = "SUBSCRIPTION_LIST";
    public static final String SUBSCRIBE = "SUBSCRIBE";
    public static final String UNSUBSCRIBE = "UNSUBSCRIBE";
    public static final String WORKFLOW_APPROVE = "WORKFLOW_APPROVE";
    public static final String GET_ACTIVE_WORKFLOWS = "GET_ACTIVE_WORKFLOWS";
    public static final String GET_ALL_PROVIDERS = "GET_ALL_PROVIDERS";
    public static final String GET_ARCHIVED_FILE = "GET_ARCHIVED_FILE";
    public static final String GET_ALIASES = "GET_ALIASES";
    public static final String GET_DOC_CONFIG_INFO = "GET_DOC_CONFIG_INFO";
    public static final String GET_DOC_PAGE = "GET_DOC_PAGE";
    public static final String GET_DOCEXTENSIONS = "GET_DOCEXTENSIONS";
    public static final String GET_DOCTYPES = "GET_DOCTYPES";
    public static final String GET_DYNAMIC_CONVERSION = "GET_DYNAMIC_CONVERSION";
    public static final String GET_DYNAMIC_PAGE = "GET_DYNAMIC_PAGE";
    public static final String GET_DYNAMIC_URL = "GET_DYNAMIC_URL";
    public static final String GET_FILE = "GET_FILE";
    public static final String GET_FILE_BY_NAME = "GET_FILE_BY_NAME";
    public static final String GET_FILELIST = "GET_FILELIST";
    public static final String GET_METADEFS = "GET_METADEFS";
    public static final String GET_OPTION_LIST = "GET_OPTION_LIST";
    public static final String GET_PROJECT_INFO = "GET_PROJECT_INFO";
    public static final String GET_PROVIDER_INFO = "GET_PROVIDER_INFO";
    public static final String GET_SEARCH_RESULTS = "GET_SEARCH_RESULTS";
    public static final String GET_TABLE = "GET_TABLE";
    public static final String GET_USER_INFO = "GET_USER_INFO";
    public static final String GET_USERS = "GET_USERS";
    public static final String GET_WORKFLOW_INFO_BYNAME = "GET_WORKFLOW_INFO_BYNAME";

    // Result Sets
    public static final String SEARCH_RESULTS = "SearchResults";
    /**
     * These values have the String type that CMSStatement.getCMSResultSet(String name) takes.
     * SEARCH_RESULTS and ENT_SEARCH_RESULTS are two different names, not aliases.
     */
    public static final String ENT_SEARCH_RESULTS = "EnterpriseSearchResults";
    public static final String DOC_META_DEFINITION = "DocMetaDefinition";
    public static final String WORKFLOW_IN_QUEUE = "WorkflowInQueue";
    public static final String UPDATED_USER_TOPICS = "UpdatedUserTopics";

    // Custom search result meta data
    // enterprise search results
    public static final String DOC_TYPE = "dDocType";
    /**
     * Most values in this section start with a lower-case d. REVISION_ID is dRevisionID and ID is
     * dID, so these are two distinct field keys.
     */
    public static final String REVISION_ID = "dRevisionID";
    public static final String WEB_EXTENSION = "dWebExtension";
    public static final String ORIGINAL_NAME = "dOriginalName";
    public static final String FORMAT = "dFormat";
    public static final String PUBLISH_TYPE = "dPublishType";
    public static final String DOC_NAME = "dDocName";
    /**
     * D_NAME is dName and DOC_NAME is dDocName; a lookup through getStringValue(String) with one
     * will not find the other.
     */
    public static final String D_NAME = "dName";
    public static final String DOC_AUTHOR = "dDocAuthor";
    public static final String OUT_DATE = "dOutDate";
    public static final String GIF = "dGif";
    public static final String EXTENSION = "dExtension";
    public static final String IN_DATE = "dInDate";
    public static final String DOC_TITLE = "dDocTitle";
    public static final String REV_LABEL = "dRevLabel";
    public static final String SECURITY_GROUP = "dSecurityGroup";
    public static final String ID = "dID";
    /**
     * RENDITION1 and RENDITION2 are d-prefixed field names, separate from the unprefixed Rendition
     * key declared with the request fields.
     */
    public static final String RENDITION2 = "dRendition2";
    public static final String RENDITION1 = "dRendition1";
    public static final String DOC_ACCOUNT = "dDocAccount";
    public static final String D_WF_NAME = "dWfName";
    public static final String D_WF_STEP_NAME = "dWfStepName";
    /**
     * From here to the end of this section the values drop the d prefix. WEB_CGI_ROOT is the only
     * value in the class that uses hyphens, and it must be matched with them.
     */
    public static final String ALTERNATE_FILESIZE = "AlternateFileSize";
    public static final String VAULT_FILESIZE = "VaultFileSize";
    public static final String WEB_CGI_ROOT = "WEB-CGI-ROOT";
    public static final String ALTERNATE_FORMAT = "AlternateFormat";
    public static final String URL = "URL";
    public static final String WEB_FILESIZE = "WebFileSize";

    // indexed search results
    public static final String DOC_FN = "DOC_FN";
    public static final String VDK_VGW_KEY = "VdkVgwKey";
    /**
     * TITLE is the upper-case value TITLE, a separate key from DOC_TITLE's dDocTitle. The same
     * holds for DOC_FN, VDK_SUMMARY and SCORE, which are upper case, unlike the mixed-case
     * VDK_VGW_KEY.
     */
    public static final String TITLE = "TITLE";
    public static final String VDK_SUMMARY = "VDKSUMMARY";
    public static final String SCORE = "SCORE";
    /**
     * The value starts with a lower-case s, while the rest of this section after it uses a
     * lower-case x prefix.
     */
    public static final String COLLECTION_ID = "sCollectionID";
    public static final String X_PARENT = "xParent";
    public static final String X_ADDTNL = "xAddtnl";
    public static final String X_SUBJECT2 = "xSubject2";
    /**
     * The value has a lower-case run after the x prefix, as does X_GLIC_SUB_CHANNEL, so
     * xGlicChannel would be a different key.
     */
    public static final String X_GLIC_CHANNEL = "xglicChannel";
    public static final String X_IMAGE_TYPE = "xImageType";
    public static final String X_APPLICATION = "xApplication";
    public static final String X_TEASER = "xTeaser";
    public static final String X_LMS_AUTHOR = "xLMS_Author";
    public static final String X_GLIC_SUB_CHANNEL = "xglicSubChannel";
    public static final String X_COORDINATOR = "xCoordinator";
    public static final String X_SUBJECT = "xSubject";
    public static final String X_LAST_USED = "xLastUsed";
    public static final String X_SLC_APPROVAL_WORKFLOW = "xSLC_ApprovalWorkflow";
    public static final String X_PROFITCENTER = "xProfitCenter";
    public static final String X_EDITION = "xEdition";
    public static final String X_LMS_COMPETENCY = "xLMS_Competency";
    public static final String X_ORGANIZATION = "xOrganization";
    public static final String X_PUBLISHED = "xPublished";
    public static final String X_UCV_DOCID = "xUCV_DocID";
    public static final String X_DEPT = "xDept";
    public static final String X_PHOTODATE = "xPhotoDate";
    public static final String X_AUDIENCE = "xAudience";
    /**
     * The value mixes lower case, an underscore and camel case, and must be written exactly as it
     * stands.
     */
    public static final String X_CI_CONTENT_SUBTYPE = "xci_ContentSubType";
    public static final String X_AUDIENCE2 = "xAudience2";
    public static final String X_DESC = "xDesc";
    public static final String X_LEVEL = "xLevel";
    public static final String X_CONTRIB = "xContrib";
    public static final String X_SUB_TITLE = "xSubTitle";
    public static final String X_EXPIRE_CONTENT = "xExpireContent";
    public static final String X_PHOTO_SRC = "xPhotoSrc";
    public static final String X_LMS_TITLE = "xLMS_Title";
    public static final String X_UCV_PRODUCT_CODE = "xUCV_ProductCode";
    public static final String X_SUBDIV = "xSubDiv";
    public static final String X_LOCATION = "xLocation";
    public static final String X_TEASER2 = "xTeaser2";
    public static final String X_LMS_TRAINING_DATE = "xLMS_TrainingDate";
    public static final String X_UCV_DOC_TYPE = "xUCV_DocType";
    /**
     * Like the channel fields, this value keeps a lower-case run after the x prefix, and lookups
     * must match that case exactly.
     */
    public static final String X_GUARDIAN_EXPIRATION_DATE = "xguardianExpirationDate";

}
