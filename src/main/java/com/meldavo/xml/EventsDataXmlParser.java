/*
 * Parses the event feed through SAX callbacks into CommonHolder objects, then signals completion
 * through the content provider and shared preferences. startElement asks getObjectByTag for a
 * holder and makes it presentHolder. endElement stores collected text on presentHolder or hands a
 * finished holder to the one below it. startDocument and endDocument make the same provider call
 * around the parse, and endDocument sets the "success" flag.
 */
package com.meldavo.xml;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldavo.ConfgeniousPreferences;
import com.meldavo.database.Booth;
import com.meldavo.database.ChangeObject;
import com.meldavo.database.CommonHolder;
import com.meldavo.database.Company;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Data;
import com.meldavo.database.Document;
import com.meldavo.database.Email;
import com.meldavo.database.Event;
import com.meldavo.database.Location;
import com.meldavo.database.Map;
import com.meldavo.database.Moderator;
import com.meldavo.database.MoreTab;
import com.meldavo.database.Partner;
import com.meldavo.database.Partners;
import com.meldavo.database.Person;
import com.meldavo.database.Phone;
import com.meldavo.database.Product;
import com.meldavo.database.Session;
import com.meldavo.database.SocialNetwork;
import com.meldavo.database.Speaker;
import com.meldavo.database.Track;
import com.meldavo.xml.ConAngelXmlTags.BoothsXmlTags;
import com.meldavo.xml.ConAngelXmlTags.ChangeObjectXmlTags;
import com.meldavo.xml.ConAngelXmlTags.CompanyXmlTags;
import com.meldavo.xml.ConAngelXmlTags.DocumentXmlTags;
import com.meldavo.xml.ConAngelXmlTags.EmailXmlTags;
import com.meldavo.xml.ConAngelXmlTags.EventsXmlTags;
import com.meldavo.xml.ConAngelXmlTags.LocationXmlTags;
import com.meldavo.xml.ConAngelXmlTags.MoreTabXmlTags;
import com.meldavo.xml.ConAngelXmlTags.NonCategorisedXmlTags;
import com.meldavo.xml.ConAngelXmlTags.PartnersXmlTags;
import com.meldavo.xml.ConAngelXmlTags.PeopleXmlTags;
import com.meldavo.xml.ConAngelXmlTags.PhoneXmlTags;
import com.meldavo.xml.ConAngelXmlTags.ProductsXmlTags;
import com.meldavo.xml.ConAngelXmlTags.SessionXmlTags;
import com.meldavo.xml.ConAngelXmlTags.SocialTabItems;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that rebuilds the feed as a tree of CommonHolder objects. openHolders is a stack of
 * open holders and ignoredTags a stack of open tags without a holder. Each end tag pops from
 * whichever stack its start tag pushed onto.
 */
public class EventsDataXmlParser implements ContentHandler {
	/**
	 * Collects the text of the current element across characters() calls, because SAX may split
	 * one text node into several chunks. It is reset only after non-blank text is stored, so
	 * whitespace between tags keeps accumulating and can lead the next element's text in the
	 * untrimmed copy passed to addValue.
	 */
	private StringBuffer sb = new StringBuffer();
	private Context context;
	/**
	 * closedHolder is the holder last closed in endElement. rootObj is set only by the
	 * two-argument constructor; when it is null or not a Data, endDocument skips the event steps.
	 */
	private CommonHolder closedHolder, rootObj;
	private Vector<CommonHolder> openHolders = new Vector<CommonHolder>();
	private Vector<String> ignoredTags = new Vector<String>();
	
	public EventsDataXmlParser(Context context) {
		this.context = context;
	}
	
	public EventsDataXmlParser(Context context, CommonHolder rootObj) {
		this(context);
		this.rootObj = rootObj;
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	public void endDocument() throws SAXException {
        System.out.println("ending transaction");     
        // Runs only for a caller-supplied Data root; updateDocuments is called on its event before
        // setRecommendations.
        if(rootObj instanceof Data){
        	((Data)rootObj).getEvent().updateDocuments(context);
        	((Data)rootObj).getEvent().setRecommendations(context);
        }
        // Makes the same null-array bulkInsert as startDocument; the printed messages frame these
        // two calls as the end and start of a transaction.
        context.getContentResolver().bulkInsert(Event.EventsMetaData.CONTENT_URI, null);
        SharedPreferences preferences = ConfgeniousPreferences.getSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		// endDocument is called only once the whole input has been parsed, so the flag marks a
		// parse that reached the end; commit writes synchronously.
		edit.putBoolean("success", true);
		edit.commit();
	}

	// Stores the element's text on the current holder, or closes a holder and hands it to its parent;
	// tags without a holder are only tracked on the ignore stack.
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
        if(sb.length() > 0 && sb.toString().trim().length() >0){       	
       		presentHolder.addValue(localName, sb.toString().trim(), context, sb.toString());
    		sb = new StringBuffer();  		
    		// getObjectByTag decides by name alone, so a name is always either a holder tag or an
    		// ignored tag, and matching the top of ignoredTags tells which stack the start tag
    		// used. In <session><title>Intro</title></session>, "Intro" is stored on the Session
    		// under "title" and then "title" is popped.
    		if(ignoredTags.size() > 0 && ignoredTags.lastElement().equals(localName))
    			ignoredTags.removeElementAt(ignoredTags.size()-1);
    		else{
    			closedHolder = presentHolder;
    			openHolders.removeElementAt(openHolders.size()-1);
    			// A data or changeset end tag closes the root: nothing is attached, and
    			// presentHolder keeps pointing at it. Any other holder needs an open holder
    			// beneath it, or lastElement throws NoSuchElementException.
    			if(!localName.equals(EventsXmlTags.ROOT_TAG_DATA) && !localName.equals(ChangeObjectXmlTags.CHANGESET)){
    				presentHolder = openHolders.lastElement();
    				// sb was just reset, so the last argument here is an empty string.
    				presentHolder.addValue(localName, closedHolder, context, sb.toString());
    			}
    		}
       	}
        else if(ignoredTags.size() > 0 && ignoredTags.lastElement().equals(localName)){
			ignoredTags.removeElementAt(ignoredTags.size()-1);
		}else{
			// Handles a holder element with no direct text, such as </session> in the example
			// above: the Session is popped and handed to its parent under "session".
			closedHolder = presentHolder;
			openHolders.removeElementAt(openHolders.size()-1);
			if(!localName.equals(EventsXmlTags.ROOT_TAG_DATA) && !localName.equals(ChangeObjectXmlTags.CHANGESET)){
				presentHolder = openHolders.lastElement();
				presentHolder.addValue(localName, closedHolder, context, sb.toString());
			}
			
		}
       
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}
	
	public void processingInstruction(String target, String data)
			throws SAXException {
	
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	
	public void startDocument() throws SAXException {
		System.out.println("begining transaction");   
		context.getContentResolver().bulkInsert(Event.EventsMetaData.CONTENT_URI, null);
	}
    
	/**
	 * Always the top of openHolders. It is not changed when an ignored tag opens, so text of
	 * ignored elements goes to the nearest enclosing holder.
	 */
	private CommonHolder presentHolder;
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {   
    	// The holder depends only on the local name; the namespace, qName and attributes are not
    	// read.
    	CommonHolder holder = getObjectByTag(localName);
    	if(holder!=null){
    		openHolders.addElement(holder);
        	presentHolder = holder;
    	}else{
    		ignoredTags.addElement(localName);
    	}    	 
	}
	
	// Creates the holder for a tag, or returns null for tags that have none
	private CommonHolder getObjectByTag(String tag){
		// Builds a new instance on each call, and the first matching test wins. "data" and
		// "changeset" both yield Data, the plural "speakers" yields Speaker, "company" is compared
		// ignoring case, and "track" is a literal with no constant in ConAngelXmlTags.
		return tag.equals(EventsXmlTags.ROOT_TAG_DATA)?new Data():
			tag.equals(EventsXmlTags.EVENT)?new Event():
			tag.equals(MoreTabXmlTags.MORE_TAB_ITEM)?new MoreTab():
			tag.equals(EventsXmlTags.CONTACT_DETAIL)?new ContactDetail():
			tag.equals(PartnersXmlTags.PARTNERS)?new Partners():
			tag.equals(PartnersXmlTags.PARTNER)?new Partner():
			tag.equals(EventsXmlTags.MAP)?new Map():
			tag.equals(BoothsXmlTags.BOOTH)?new Booth():
			tag.equals(NonCategorisedXmlTags.MODERATOR)?new Moderator():
			tag.equals(SessionXmlTags.SPEAKERS)?new Speaker():
			tag.equals(DocumentXmlTags.DOCUMENT)?new Document():
			tag.equals(SessionXmlTags.SESSION)?new Session():
			tag.equals(LocationXmlTags.LOCATION)?new Location():
			tag.equals(PeopleXmlTags.PERSON)?new Person():
			tag.equalsIgnoreCase(CompanyXmlTags.COMPANY)?new Company():
			tag.equals(EmailXmlTags.EMAIL)?new Email():
			tag.equals(ConAngelXmlTags.ContactDetailXmlTags.PHONE)?new Phone():
			tag.equals(ChangeObjectXmlTags.CHANGE)?new ChangeObject():
			tag.equals(ChangeObjectXmlTags.CHANGESET)?new Data():
			tag.equals(ProductsXmlTags.PRODUCT)?new Product():
			tag.equals("track")?new Track():
			tag.equals(SocialTabItems.SOCIAL_TAB_ITEM)?new SocialNetwork():	
			null;				
	}
}
