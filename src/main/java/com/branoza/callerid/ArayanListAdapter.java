/*
 * Shows the stored callers in a list, one inflated row per ArayanList entry with its number and
 * date. The caller's name is looked up in the device contacts on each row bind, and the name row
 * is collapsed when the lookup finds nothing. MainActivity builds the list from the ARAYANLAR
 * table and hands it to the constructor.
 */
package com.branoza.callerid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ArayanListAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<ArayanList> liste;

    /**
     * Keeps the given list itself, so the adapter reflects whatever that list holds when the
     * ListView next asks for rows.
     */
    public ArayanListAdapter(Activity activity, ArrayList<ArayanList> arama_listesi)
    {
        this.activity = activity;
        this.liste = arama_listesi;
    }

    @Override
    public int getCount() {
        return (liste.size());
    }

    @Override
    public Object getItem(int i) {
        return (liste.get(i));
    }

    @Override
    public long getItemId(int i) {
        return (0);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ArayanList arayanList = liste.get(i);

        // A new row is inflated on every call and the recycled view passed in is not reused.
        view  = activity.getLayoutInflater().inflate(R.layout.arayanlar_list_item,null);
        TextView numara      = view.findViewById(R.id.numara);
        TextView name        = view.findViewById(R.id.contactName);
        TextView date        = view.findViewById(R.id.tarih);

        // An empty result means no contact matched, so the name row is shrunk to 0 by 0 pixels and
        // only the number and date stay visible.
        String deger = getContactName(activity.getApplicationContext(),arayanList.getNumber());
        if(deger.equals(""))
            view.findViewById(R.id.contactNameLayout).setLayoutParams(new LinearLayout.LayoutParams(0, 0)); //görünmez yap
        else
            name.setText(deger);

        numara.setText(arayanList.getNumber());
        date.setText(arayanList.getDatetime());
        return view;
    }

    /**
     * Queries PhoneLookup with the number, reads the display name from the first matching row and
     * closes the cursor; returns "" when the query gives no cursor or no rows.
     */
    public String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cursor = cr.query(uri, projection, null, null, null);
        String contactName = "";

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                contactName = cursor.getString(0);

            cursor.close();
        }

        return contactName;
    }
}
