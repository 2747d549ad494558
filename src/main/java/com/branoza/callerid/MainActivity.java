/*
 * Shows the recorded callers and lets the user refresh or clear them. onCreate sets a custom
 * action bar view, asks for missing permissions, makes sure the ARAYANLAR table exists and then
 * fills the list; the table check must run first because listele queries that table. A swipe
 * reloads the list from the database, and the single options-menu item deletes all rows.
 */
package com.branoza.callerid;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import pekerteknoloji.com.psqlite.Psqlite;

public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM );
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        Genel.applicationPermissionControl(MainActivity.this);

        Ayarkontrol();

        listele();


        // The refresh listener rebuilds the adapter from the database, then turns off the spinner.
        final SwipeRefreshLayout swipeRefresh = this.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                listele();
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    /**
     * Reads every row newest first, wraps each as an ArayanList and installs a new adapter,
     * replacing any earlier one.
     */
    private void listele()
    {
        ArrayList<ArayanList> arama_listesi = new ArrayList<>();
        Psqlite psqlite = new Psqlite(MainActivity.this);
        psqlite.connect();

        // ID is AUTOINCREMENT, so descending ID puts the most recent call at the top.
        Cursor cursor = psqlite.dtb.rawQuery("SELECT NUMBER, DATE FROM ARAYANLAR ORDER BY ID DESC",null);
        if(cursor.getCount()>0)
        {
            while(cursor.moveToNext())
                arama_listesi.add(new ArayanList(cursor.getString(0),cursor.getString(1)));
        }
        cursor.close();
        psqlite.disconnect();

        ArayanListAdapter aramaListAdapter = new ArayanListAdapter(this,arama_listesi);
        ListView listView = findViewById(R.id.arayanlarListesi);
        listView.setAdapter(aramaListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only one item is added, which is why any menu selection is treated as the clear action.
        menu.add(getString(R.string.temizle));
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Rows are deleted first, then the adapter is removed so the list empties without a new
        // query.
        arayanlariTemizle();
        ListView listView = findViewById(R.id.arayanlarListesi);
        listView.setAdapter(null);
        return super.onOptionsItemSelected(item);
    }


    private void arayanlariTemizle()
    {
        Psqlite psqlite = new Psqlite(MainActivity.this);
        psqlite.connect();
        psqlite.execSQL("DELETE FROM ARAYANLAR");
        psqlite.disconnect();
    }


    /**
     * Looks up ARAYANLAR in sqlite_master and creates it with an autoincrement ID, NUMBER and DATE
     * when no entry is found; an existing table is left untouched.
     */
    public void Ayarkontrol()
    {
        Psqlite psqlite = new Psqlite(MainActivity.this);
        psqlite.connect();

        Cursor c = psqlite.dtb.rawQuery("SELECT * FROM sqlite_master WHERE tbl_name='ARAYANLAR'",null);
        if(c.getCount() <= 0)
        {
            psqlite.execSQL("CREATE TABLE " + "ARAYANLAR" + " (" +
                    " ID " + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                    "NUMBER " + "  TEXT" + "," +
                    "DATE " + "  TEXT" + ")");
        }
        c.close();
        psqlite.disconnect();
    }
}
