package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.List;

/**
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * lacks: a SQLite database in memory that answers the lookups that the app makes. Contacts come in
 * as on a device: insert a raw contact ({@code raw_contacts}, which here is its own contact), then
 * data rows naming its raw_contact_id: an email address, a structured name (display_name) or a
 * photo (data15). It serves an email address's contact ({@code data/emails/lookup/<email>}: _id,
 * contact_id, lookup, photo_id, display_name, data1) and a contact's photo
 * ({@code contacts/lookup/<key>/<id>/photo} or {@code contacts/<id>/photo}: data15).
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " photo_id INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data15 BLOB)");
                db.execSQL("CREATE VIEW emails AS SELECT d._id AS _id, contact_id, CAST(contact_id AS TEXT) AS lookup,"
                        + " photo_id, display_name, data1 FROM data d JOIN contacts c ON d.contact_id = c._id"
                        + " WHERE mimetype = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        if (segments.size() == 4 && uri.toString().startsWith(CommonDataKinds.Email.CONTENT_LOOKUP_URI.toString())) {
            return db.query("emails", projection, "data1 = ? COLLATE NOCASE", new String[] {last}, null, null, null);
        }
        if ("contacts".equals(segments.get(0)) && ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(last)) {
            // The lookup key is the contact id, so either segment before "photo" names the contact.
            return db.query("data", projection, "_id = (SELECT photo_id FROM contacts WHERE _id = ?)",
                    new String[] {segments.get(segments.size() - 2)}, null, null, null);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (ContactsContract.RawContacts.CONTENT_URI.getLastPathSegment().equals(table)) {
            return ContentUris.withAppendedId(uri, db.insertOrThrow("contacts", "display_name", new ContentValues()));
        }
        if (!"data".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues();
        row.put("contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        row.put("mimetype", values.getAsString(ContactsContract.Data.MIMETYPE));
        row.put("data1", values.getAsString("data1"));
        row.put("data15", values.getAsByteArray("data15"));
        long id = db.insertOrThrow("data", null, row);
        ContentValues contact = new ContentValues();
        if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
            contact.put("photo_id", id);
        } else if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
            contact.put("display_name", row.getAsString("data1"));
        }
        if (contact.size() > 0) {
            db.update("contacts", contact, "_id = ?", new String[] {row.getAsString("contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
