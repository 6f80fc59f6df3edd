/*
 * Tests the import of event feeds into the content provider. This covers the feed bundled with the
 * app on first launch, feeds parsed directly with EventsDataXmlParser, the stored success flag,
 * and the transaction bracket that null bulk inserts open and close. Results are read back from
 * the provider as column lists ordered by uuid.
 */
package com.meldavo;

import static com.meldavo.AppTestSupport.column;
import static com.meldavo.AppTestSupport.launch;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.meldavo.database.Booth;
import com.meldavo.database.Data;
import com.meldavo.database.Document;
import com.meldavo.database.Event;
import com.meldavo.database.Location;
import com.meldavo.database.Person;
import com.meldavo.database.Session;
import com.meldavo.database.Track;
import com.meldavo.xml.EventsDataXmlParser;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class FeedImportTest {
    private Application context;
    private ContentResolver resolver;

    @Before
    public void application() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @After
    public void finish() {
        // Waits for background loader queries before ending the activities, so that none of them
        // reaches the next test's store.
        AppTestSupport.finish();
    }

    private boolean success() {
        // The import's success flag, which reads false when it was never written.
        return ConfgeniousPreferences.getSharedPreferences(context).getBoolean("success", false);
    }

    private void parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace-aware SAX with the app's handler, which stores the parsed rows in the
        // provider.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new EventsDataXmlParser(context, new Data()));
        reader.parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void firstStartImportsTheBundledFeed() {
        // launch waits for the grid, so the bundled feed has been imported by the time it returns.
        launch();
        assertEquals(asList("S1", "S2", "S3", "S4", "S5", "S6", "S7", "S8", "S9"),
                column(Session.SessionMetaData.CONTENT_URI, "uuid", null));
        assertEquals(asList("T1", "T2", "T3"), column(Track.TrackMetaData.CONTENT_URI, "uuid", null));
        assertEquals(asList("Hall A", "Room 1", "Room 2"), column(Location.LocationMetaData.CONTENT_URI, "lower_short", null));
        assertEquals(asList("Meldavo Apps", "Sensor Works"), column(Booth.BoothMetaData.CONTENT_URI, "title", null));
        assertEquals(asList("Anna Berger", "Jonas Klein", "Maria Lopez"), column(Person.PersonMetaData.CONTENT_URI, "full_name", null));
        // The event's session tips are stored as one comma-separated value.
        assertEquals(asList("S2,S5"), column(Event.EventsMetaData.CONTENT_URI, "session_tips", null));
        assertTrue(success());
        // A nested element with only its text hands it to the session.
        assertEquals(asList("L1"), column(Session.SessionMetaData.CONTENT_URI, "location", "uuid = 'S1'"));
        // Tips become recommendations.
        assertEquals(asList("S2", "S5"), column(Session.SessionMetaData.CONTENT_URI, "uuid", "recommended = '1'"));
        assertEquals(asList("B1"), column(Booth.BoothMetaData.CONTENT_URI, "uuid", "recommended = '1'"));
        assertEquals(asList("D2"), column(Document.DocumentMetaData.CONTENT_URI, "uuid", "recommended = '1'"));
        // configAutoLoadDocuments is on: each document is handed to the download service.
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The bundled feed has two documents, so there are two download requests; the first
        // carries the first document's file.
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals("http://localhost/documents/offline-first.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void aSecondStartDoesNotImportAgain() {
        // The first launch imports the feed; the row is then changed by hand.
        launch();
        ContentValues notPlanned = new ContentValues();
        notPlanned.put("my_plan", 0);
        resolver.update(Session.SessionMetaData.CONTENT_URI, notPlanned, "uuid = 'S4'", null);
        // A second import would replace the row with the feed's values, so my_plan still reading 0
        // shows that none ran.
        launch();
        assertEquals(asList("0"), column(Session.SessionMetaData.CONTENT_URI, "my_plan", "uuid = 'S4'"));
    }

    @Test
    public void anotherFeedIsStoredAndReplacesRowsByUuid() throws Exception {
        // This test does not launch, so the store holds only what these two parses write.
        parse("<data><event><uuid>E7</uuid><booth_tips>B7</booth_tips><sessions>"
                + "<session><uuid>S1</uuid><title>Old title</title><start_time>2027-03-01 10:00:00</start_time></session>"
                + "</sessions><booths><booth><uuid>B7</uuid><title>Stand 7</title>"
                + "<location><uuid>L7</uuid><lower_short>Hall 7</lower_short></location></booth></booths>"
                + "</event></data>");
        // The second feed carries the same event and S1 again, plus a new session S2.
        parse("<data><event><uuid>E7</uuid><sessions>"
                + "<session><uuid>S1</uuid><title>New title</title></session>"
                + "<session><uuid>S2</uuid><title>Second</title><location>Foyer</location></session>"
                + "</sessions></event></data>");
        assertEquals(asList("New title", "Second"), column(Session.SessionMetaData.CONTENT_URI, "title", null));
        // A replaced row keeps none of its old values.
        assertEquals(asList((String) null), column(Session.SessionMetaData.CONTENT_URI, "start_time", "uuid = 'S1'"));
        // A plain-text location is stored as given and adds no location row.
        assertEquals(asList("Foyer"), column(Session.SessionMetaData.CONTENT_URI, "location", "uuid = 'S2'"));
        // A nested element with a uuid is stored, and its parent keeps the uuid.
        assertEquals(asList("L7"), column(Booth.BoothMetaData.CONTENT_URI, "location", null));
        assertEquals(asList("Hall 7"), column(Location.LocationMetaData.CONTENT_URI, "lower_short", null));
        // booth_tips B7 marks booth B7 as recommended.
        assertEquals(asList("1"), column(Booth.BoothMetaData.CONTENT_URI, "recommended", null));
        assertTrue(success());
    }

    @Test
    public void aFeedWhoseParseFailsLeavesSuccessUnset() throws Exception {
        try {
            // The document stops inside an open session element, so the SAX parser throws before
            // the end.
            parse("<data><event><uuid>E9</uuid><sessions><session>");
            fail("a broken feed was read to its end");
        } catch (SAXException expected) {
            // This is the same null bulk insert that brackets an import in the next test; made
            // after the failure, it must not turn the flag on.
            resolver.bulkInsert(Event.EventsMetaData.CONTENT_URI, null);
        }
        assertFalse(success());
    }

    @Test
    public void theBracketHoldsTheImportInOneTransaction() throws Exception {
        // The first null bulk insert opens the transaction.
        resolver.bulkInsert(Event.EventsMetaData.CONTENT_URI, null);
        ContentValues session = new ContentValues();
        session.put("uuid", "S1");
        session.put("title", "Inside");
        // The table has no such column, yet the row is still stored, as the last assert shows.
        session.put("no_such_column", "left out");
        resolver.insert(Session.SessionMetaData.CONTENT_URI, session);
        // A reader on another thread, which has to wait while the transaction is open.
        Future<List<String>> reader = Executors.newSingleThreadExecutor().submit(
                () -> column(Session.SessionMetaData.CONTENT_URI, "title", null));
        try {
            reader.get(300, TimeUnit.MILLISECONDS);
            fail("another thread read the store inside the open transaction");
        } catch (TimeoutException expected) {
            // it waits for the commit
        }
        // The second null bulk insert commits, and the waiting read then returns the new row.
        resolver.bulkInsert(Event.EventsMetaData.CONTENT_URI, null);
        assertEquals(asList("Inside"), reader.get(5, TimeUnit.SECONDS));
    }
}
