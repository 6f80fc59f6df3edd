/*
 * Defines the XML element names of the event feed as string constants, grouped into nested
 * interfaces by the kind of record they appear in. Interface fields are implicitly public, static
 * and final, so each constant is a compile-time string that EventsDataXmlParser compares with SAX
 * local names using equals. Several groups repeat the same value, such as "location", "uuid",
 * "email" and "documents". Because the parser matches on the name alone, a shared value gets one
 * holder type wherever that element occurs. Editing a value changes which feed elements are
 * recognised, so the value must match the feed, whatever the constant is called.
 */
package com.meldavo.xml;

/**
 * Declares no methods and serves only as a namespace. Nested interfaces are implicitly static, so
 * callers reach them as ConAngelXmlTags.BoothsXmlTags and so on, or import them directly as the
 * parser does.
 */
public interface ConAngelXmlTags {
	/**
	 * Element names of a login request carrying a username, a password and an auth token;
	 * EventsDataXmlParser looks at none of them.
	 */
	public interface LoginXmlTags {
		public static final String REQUEST = "request";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String AUTH_TOKEN = "authtoken";
	}
	
	/**
	 * Of this group, only MODERATOR opens a holder in the parser, a Moderator. EMAIL and MAP carry
	 * the same values as EmailXmlTags.EMAIL and EventsXmlTags.MAP, so they name the same elements.
	 */
	public interface NonCategorisedXmlTags {
		// Emails
		public static final String ROOT_TAG_EMAILS = "emails";
		public static final String EMAIL = "email";
		public static final String MODERATOR = "moderator";
		public static final String SPEAKER = "speaker";
		public static final String PARTNER = "partner";
		public static final String WEBSITE = "website";
		public static final String MAP = "map";
	}
	
	/**
	 * EVENT, CONTACT_DETAIL and MAP open Event, ContactDetail and Map holders in the parser.
	 * Wrapper names such as PEOPLE, SESSIONS and BOOTHS open none, so their children attach to the
	 * nearest open holder.
	 */
	public interface EventsXmlTags {
		// Events (the main tags)
		public static final String ROOT_TAG_EVENTS = "events";
		public static final String EVENT = "event";
		public static final String UUID = "uuid";
		public static final String NAME = "name";
		public static final String SHORT_NAME = "short_name";
		public static final String IMAGE_SIZE = "image_size";
		public static final String IMAGE = "image";
		public static final String DESCRIPTION = "description";
		public static final String LOCATION = "location";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String CONTACT_DETAIL = "contact_detail";
		public static final String DOCUMENT_OVERVIEW = "document_overview";
		public static final String MAPS = "maps";
		public static final String MAP = "map";
		public static final String PEOPLE = "people";
		public static final String COMPANIES = "companies";
		public static final String PARTNERS = "partners";
		public static final String BOOTHS = "booths";
		public static final String SESSIONS = "sessions";
		public static final String SHOW_FEEDBACK_BOX = "show_feedback_box";
		/**
		 * "data" is the document root: the parser creates a Data holder for it. This and
		 * ChangeObjectXmlTags.CHANGESET are the only end tags whose closed holder is not handed to
		 * a parent.
		 */
		public static final String ROOT_TAG_DATA = "data";
		public static final String VERSION = "version";
		
		public static final String DOCUMENTS = "documents";
		/**
		 * The value is "document_tips", with a singular "document", unlike the constant name.
		 */
		public static final String DOCUMENTS_TIPS = "document_tips";
		public static final String SESSION_TIPS = "session_tips";
		public static final String BOOTH_TIPS = "booth_tips";
	}
	
	/**
	 * These values equal DocumentXmlTags.DOCUMENT and LocationXmlTags.LOCATION, so inside a map
	 * these elements open Document and Location holders like anywhere else.
	 */
	public interface MapXmlTags {
		public static final String DOCUMENT = "document";
		public static final String LOCATION = "location";
	}
	
	/**
	 * PHONE opens a Phone holder and EMAIL opens an Email holder. The plural wrappers "phones",
	 * "emails" and "websites" open none, so their children attach to the nearest open holder.
	 */
	public interface ContactDetailXmlTags {
		public static final String PHONES = "phones";
		public static final String PHONE = "phone";
		public static final String EMAILS = "emails";
		public static final String EMAIL = "email";
		public static final String WEBSITES = "websites";
		public static final String WEBSITE = "website";
		public static final String ADDRESS = "address";
		public static final String CITY = "city";
		public static final String ZIP = "zip";
		public static final String COUNTRY = "country";
		public static final String UUID = "uuid";
	}
	
	public interface EmailXmlTags {
		public static final String EMAIL = "email";
		public static final String ADDRESS = "address";
		public static final String TYPE = "type";
	}
	
	/**
	 * Both PARTNERS and PARTNER open holders, Partners and Partner, so each Partner is handed to
	 * the enclosing Partners holder when it closes.
	 */
	public interface PartnersXmlTags {
		public static final String PARTNERS = "partners";
		public static final String PARTNER = "partner";
		public static final String IMAGE = "image";
		public static final String IMAGE_SIZE = "image_size";
		public static final String IMAGE_SMALL = "image_small";
		public static final String IMAGE_SMALL_SIZE = "image_small_size";
	}
	
	public interface PartnerXmlTags {
		public static final String DESCRIPTION = "description";
		public static final String PERSON = "person";
	}
	
	/**
	 * Only BOOTH opens a holder, a Booth. LOCATION, DOCUMENTS and CONTACT_DETAIL share their
	 * values with other groups and are handled the same way as there.
	 */
	public interface BoothsXmlTags {
		public static final String ROOT_TAG_BOOTHS = "booths";
		public static final String BOOTH = "booth";
		public static final String UUID = "uuid";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		public static final String LOCATION = "location";
		public static final String CONTACT_PERSON = "contact_person";
		public static final String DESCRIPTION = "description";
		public static final String TABLE_IMAGE = "table_image";
		public static final String IMAGE_SIZE = "image_size";
		public static final String IMAGE = "image";
		public static final String CONTACT_DETAIL = "contact_detail";
		public static final String DOCUMENTS = "documents";
		public static final String TRACK_UUID = "track_uuid";
		public static final String SHOW_FEEDBACK_BOX = "show_feedback_box";
		public static final String MY_PLAN = "my_plan";
		public static final String RECOMMENDED = "recommended";
		public static final String OWNERS = "owners";
	}
	
	/**
	 * SESSION opens a Session holder. The parser maps the plural "speakers" to a Speaker holder,
	 * while the singular "moderator" opens a Moderator.
	 */
	public interface SessionXmlTags {
		public static final String ROOT_TAG_SESSIONS = "sessions";
		public static final String SESSION = "session";
		public static final String UUID = "uuid";
		public static final String START_TIME = "start_time";
		/**
		 * The value is the camel-case "dayString", unlike the underscored names around it.
		 */
		public static final String DAY_STRING = "dayString";
		public static final String END_TIME = "end_time";
		public static final String SPEAKERS = "speakers";
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		public static final String LOCATION = "location";
		public static final String PARENT = "parent";
		public static final String DESCRIPTION = "description";
		public static final String MODERATORS = "moderators";
		public static final String SPONSORED_BY = "sponsored_by";
		public static final String TABLE_IMAGE = "table_image";
		public static final String SURVEY_LINK = "survey_link";
		public static final String DOCUMENTS = "documents";
		public static final String SHOW_FEEDBACK_BOX = "show_feedback_box";
		public static final String TRACK_UUID = "track_uuid";
		public static final String MY_PLAN = "my_plan";
		public static final String ROW_TOP = "row_top";
		public static final String ROW_BOTTOM = "row_bottom";
		public static final String RECOMMENDED = "recommended";
		public static final String MODERATOR = "moderator";
	}
	
	/**
	 * DOCUMENT opens a Document holder for every "document" element, inside maps as well.
	 */
	public interface DocumentXmlTags {
		public static final String ROOT_TAG_DOCUMENTS = "documents";
		public static final String DOCUMENT = "document";
		public static final String UUID = "uuid";
		public static final String TITLE = "title";
		public static final String MY_PLAN = "my_plan";
		public static final String DESCRIPTION = "description";
		public static final String FILE = "file";
		/**
		 * The value is "filetype", with no underscore.
		 */
		public static final String FILE_TYPE = "filetype";
		public static final String FILE_SIZE = "file_size";
		public static final String AUTHORS = "authors";
		public static final String THUMBNAIL = "thumbnail";
		public static final String RECOMMENDED = "recommended";
	}
	
	/**
	 * The parser matches LOCATION for every "location" element, so session, booth, event and map
	 * locations all become Location holders.
	 */
	public interface LocationXmlTags {
		public static final String ROOT_TAG_LOCATIONS = "locations";
		public static final String LOCATION = "location";
		public static final String UUID = "uuid";
		public static final String UPPER = "upper";
		public static final String LOWER = "lower";
		public static final String UPPER_SHORT = "upper_short";
		public static final String LOWER_SHORT = "lower_short";
		public static final String ROW_TOP = "row_top";
		public static final String ROW_MIDDLE = "row_middle";
		public static final String DETAIL_TITLE = "detail_title";
		public static final String PARENT_UUID = "parent_uuid";
		public static final String MAP_URL = "map_url";
		public static final String MAP_THUMB_URL = "map_thumb_url";
		public static final String DISPLAY_AS_MAP = "display_as_map";
		public static final String ANNOTATION_DATA = "annotation_data";
	}
	
	/**
	 * PERSON opens a Person holder; "people" is a wrapper without one.
	 */
	public interface PeopleXmlTags {
		public static final String ROOT_TAG_PEOPLE = "people";
		public static final String PERSON = "person";
		public static final String UUID = "uuid";
		public static final String FIRST_NAME = "first_name";
		public static final String LAST_NAME = "last_name";
		public static final String TITLE = "title";
		public static final String FULL_NAME = "full_name";
		public static final String POSITION = "position";
		public static final String CONTACT_DETAILS = "contact_details";
		public static final String DESCRIPTION = "description";
		public static final String IMAGE = "image";
		public static final String IMAGE_SIZE = "image_size";
		public static final String COMPANY = "company";
		public static final String DOCUMENTS = "documents";
		public static final String SHOW_FEEDBACK_BOX = "show_feedback_box";
	}
	
	public interface PhoneXmlTags {
		public static final String TYPE = "type";
		public static final String NUMBER = "number";
	}
	
	/**
	 * COMPANY is the only tag the parser compares ignoring case, so "Company" also opens a Company
	 * holder.
	 */
	public interface CompanyXmlTags {
		public static final String ROOT_TAG_COMPANIES = "companies";
		public static final String COMPANY = "company";
		public static final String UUID = "uuid";
		public static final String FULL_NAME = "full_name";
		public static final String CONTACT_DETAILS = "contact_details";
		public static final String DESCRIPTION = "description";
		public static final String IMAGE = "image";
		public static final String IMAGE_SIZE = "image_size";
		public static final String DOCUMENTS = "documents";
		public static final String SHOW_FEEDBACK_BOX = "show_feedback_box";
	}
	
	/**
	 * CHANGESET is a second root: it also yields a Data holder and closes without a parent. Each
	 * CHANGE opens a ChangeObject.
	 */
	public interface ChangeObjectXmlTags {
		public static final String CHANGESET = "changeset";
		public static final String CHANGE = "change";
		public static final String TYPE = "type";
		public static final String VERSION = "version";
	}
	
	/**
	 * MORE_TAB_ITEM opens a MoreTab holder; the MORE_TAB wrapper does not.
	 */
	public interface MoreTabXmlTags {
		public static final String MORE_TAB = "more_tab";
		public static final String MORE_TAB_ITEM = "more_tab_item";
		public static final String TYPE = "type";
		public static final String VALUE = "value";
		public static final String UUID = "uuid";
		/**
		 * ORDER ("order") and ITEM_ORDER ("itemOrder") are different element names.
		 */
		public static final String ORDER = "order";
		public static final String ICON = "icon";
		public static final String ICON_URL_RETINA = "icon_url_retina";
		public static final String ITEM_ORDER = "itemOrder";
	
		public static final String TITLE = "title"; 
		public static final String DESCRIPTION = "description"; 
		public static final String WEBSITE = "website"; 
		public static final String EMAIL = "email"; 
		public static final String PHONE = "phone"; 
		public static final String EVENT = "event";
	}
	
	/**
	 * PRODUCT opens a Product holder.
	 */
	public interface ProductsXmlTags {
		public static final String PRODUCT = "product";
		public static final String UUID = "uuid";
		public static final String TITLE = "title";
		public static final String IS_NEW = "is_new";
		public static final String SHOW_FEEDBACK_BOX = "show_feedback_box";
		public static final String RECOMMENDED = "recommended";
		public static final String TITLE_IMAGE = "title_image";
		public static final String IMAGE_SIZE = "image_size";
		public static final String DESCRIPTION = "description";
		public static final String BOOTH = "booth";
		public static final String THUMB_IMAGE = "thumb_image";
		public static final String EVENT = "event";
		public static final String DETAIL_IMAGE = "detail_image";
	}
	
	/**
	 * SOCIAL_TAB_ITEM opens a SocialNetwork holder; the ROOT_SOCIAL_TAB_ITEMS wrapper does not.
	 */
	public interface SocialTabItems {
		public static final String TITLE = "title";
		public static final String EVENT = "event";
		public static final String UUID = "uuid";
		/**
		 * The value is "itemOrder", the same as MoreTabXmlTags.ITEM_ORDER, not "order".
		 */
		public static final String ORDER = "itemOrder";
		public static final String IMAGE = "image";
		public static final String ROOT_SOCIAL_TAB_ITEMS = "social_tab_items";
		public static final String SOCIAL_TAB_ITEM = "social_tab_item";
		public static final String LINK = "link";
	}
}
