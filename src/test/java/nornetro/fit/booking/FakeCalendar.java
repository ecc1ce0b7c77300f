package nornetro.fit.booking;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * The device calendar as the app uses it (Robolectric has no calendar provider): one calendar of
 * the phone's own account (owned by it, or shared with it when a test sets owner), the events and
 * reminders added; as in the real provider, only the events table has the uid2445 column, and a
 * caller without the calendar permission is refused.
 */
public class FakeCalendar extends ContentProvider {
    final List<ContentValues> events = new ArrayList<>();
    final List<ContentValues> reminders = new ArrayList<>();
    String owner = "me@example.com";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        allow(Manifest.permission.READ_CALENDAR);
        MatrixCursor c = new MatrixCursor(new String[] {Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.OWNER_ACCOUNT});
        c.addRow(new Object[] {1, "me@example.com", owner});
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        allow(Manifest.permission.WRITE_CALENDAR);
        if (uri.equals(Events.CONTENT_URI)) events.add(values);
        if (uri.equals(CalendarContract.Reminders.CONTENT_URI)) reminders.add(values);
        return ContentUris.withAppendedId(uri, events.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        allow(Manifest.permission.WRITE_CALENDAR);
        if (!uri.equals(Events.CONTENT_URI)) throw new IllegalArgumentException("no such column: uid2445 in " + uri);
        int before = events.size();
        events.removeIf(e -> selection.equals(Events.UID_2445 + " = ?") && args[0].equals(e.getAsString(Events.UID_2445)));
        return before - events.size();
    }

    private void allow(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: requires " + permission);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
