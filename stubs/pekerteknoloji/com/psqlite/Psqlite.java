// Stand-in for the pekerteknoloji.com.psqlite library, which no registry here serves:
// the members the app calls, over Android's own SQLite, in one database file of the app.
package pekerteknoloji.com.psqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Psqlite
{
    private static final String DATABASE_NAME = "psqlite.db";

    private Context context;
    public SQLiteDatabase dtb;

    public Psqlite(Context context)
    {
        this.context = context;
    }

    public void connect()
    {
        dtb = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void execSQL(String sql)
    {
        dtb.execSQL(sql);
    }

    public void disconnect()
    {
        dtb.close();
    }
}
