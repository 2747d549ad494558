/*
 * Robolectric tests of MainActivity's list of recorded calls. record() writes rows straight into
 * ARAYANLAR, launch() starts the activity from the package's launch intent, and list() makes the
 * ListView build its row views so text() can read a row's fields. The Contacts provider knows one
 * number, which lets a test tell rows with a contact name from rows without one.
 */
package com.branoza.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pekerteknoloji.com.psqlite.Psqlite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /** The device's contacts: knows one number. */
    public static class Contacts extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the caller's projection and one "Ayşe" row only for the last
         * segment "05321234567"; addRow needs one value per column, so the caller must ask for
         * exactly one column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("05321234567"))
                cursor.addRow(new Object[]{"Ayşe"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Also asserts that the launch intent points at MainActivity; each call builds and resumes a
     * new activity over the same database.
     */
    static MainActivity launch()
    {
        Application context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void record(String number, String date)
    {
        Psqlite psqlite = new Psqlite(RuntimeEnvironment.getApplication());
        psqlite.connect();
        // The INSERT needs ARAYANLAR to exist already, which is why tests launch the activity
        // before their first record call.
        psqlite.dtb.execSQL("INSERT INTO ARAYANLAR(NUMBER, DATE) VALUES(?, ?)", new Object[]{number, date});
        psqlite.disconnect();
    }

    static ListView list(MainActivity activity)
    {
        ListView list = activity.findViewById(R.id.arayanlarListesi);
        // populateItems makes the shadow create and attach the row views, so getChildAt returns
        // rows instead of null.
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launchAsksMissingPermissionsAndShowsCallsNewestFirst()
    {
        // Registering the provider under ContactsContract.AUTHORITY sends the activity's contact
        // lookups to it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Only READ_CONTACTS is granted, so the request checked below must list READ_PHONE_STATE
        // and leave READ_CONTACTS out.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS);
        launch();
        record("05321234567", "2026-12-01 09:15:00");
        record("02120000000", "2026-12-02 18:40:05");

        MainActivity activity = launch();
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(asked.contains(Manifest.permission.READ_CONTACTS));

        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getChildAt(0), oldest = list.getChildAt(1);
        assertEquals("02120000000", text(newest, R.id.numara));
        assertEquals("2026-12-02 18:40:05", text(newest, R.id.tarih));
        // 02120000000 is unknown to the provider, so its name row collapses to zero height, while
        // the known number below shows "Ayşe".
        assertEquals(0, newest.findViewById(R.id.contactNameLayout).getLayoutParams().height);
        assertEquals("05321234567", text(oldest, R.id.numara));
        assertEquals("2026-12-01 09:15:00", text(oldest, R.id.tarih));
        assertEquals("Ayşe", text(oldest, R.id.contactName));
        assertTrue(oldest.findViewById(R.id.contactNameLayout).getLayoutParams().height != 0);
    }

    @Test
    public void swipeRefreshShowsCallsRecordedMeanwhile()
    {
        MainActivity activity = launch();
        assertEquals(0, list(activity).getAdapter().getCount());
        // Written after the activity loaded an empty list, so the row can show up only if the
        // refresh rereads the table.
        record("05329876543", "2026-12-03 10:00:00");

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // Setting refreshing first lets the assertion below prove that the listener turned the
        // indicator off.
        swipe.setRefreshing(true);
        // The listener field is private, so it is read by reflection and called directly, as a
        // swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();

        assertFalse(swipe.isRefreshing());
        ListView list = list(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("05329876543", text(list.getChildAt(0), R.id.numara));
    }

    @Test
    public void temizleEmptiesListAndTable()
    {
        launch();
        record("05329876543", "2026-12-03 10:00:00");
        MainActivity activity = launch();
        assertEquals(1, list(activity).getAdapter().getCount());

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(1, menu.size());
        MenuItem temizle = menu.getItem(0);
        assertEquals("Temizle", temizle.getTitle().toString());
        menu.performIdentifierAction(temizle.getItemId(), 0);

        // After clearing, the list has no adapter rather than an empty one; the fresh launch on
        // the next line shows the table was emptied too.
        assertEquals(null, ((ListView) activity.findViewById(R.id.arayanlarListesi)).getAdapter());
        assertEquals(0, list(launch()).getAdapter().getCount());
    }
}
