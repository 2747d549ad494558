/*
 * Reacts to phone-state broadcasts when Wi-Fi is connected. On a RINGING state it sends the
 * incoming number as a UDP broadcast to the Wi-Fi subnet on Genel.UDP_PORT, then stores the number
 * with the current timestamp in the ARAYANLAR table that MainActivity lists. The broadcast runs
 * before the insert, and a failed send does not stop the insert.
 */
package com.branoza.callerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import pekerteknoloji.com.psqlite.Psqlite;

public class CallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Without a connected Wi-Fi network nothing is sent and nothing is recorded.
        if(!Genel.internetBaglantisiVarmi(context))
            return;

        // From Android O on, intents whose extras carry no incoming number are dropped here; on
        // older versions this filter is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            if (intent != null && intent.getExtras() != null)
                if (TextUtils.isEmpty(intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER)))
                    return;

        // The subscription extra is parsed from its string form; when absent the default
        // Long.MIN_VALUE passes the check below, and a value such as "1" also passes, so only
        // values of Integer.MAX_VALUE or more are skipped.
        Object subscription = intent.getExtras().get("subscription");
        long subscriptionId = Long.MIN_VALUE;
        if (subscription != null)
            subscriptionId = Long.parseLong(subscription.toString());

        if (subscriptionId < Integer.MAX_VALUE)
        {
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Only the ringing state is handled; off-hook and idle states fall through with no
            // effect.
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                sendBroadcast(context, number);
                kaydet(context,number);
            }
        }

    }

    /**
     * Opens a new Psqlite connection for a single insert and disconnects afterwards.
     */
    private void kaydet(Context context,String number)
    {
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();

        String tarih = Genel.gununTarihiSaatli();

        // quotes are doubled so the number cannot break out of the SQL literal
        String guvenliNumara = String.valueOf(number).replace("'", "''");

        psqlite.execSQL("INSERT INTO ARAYANLAR(NUMBER, DATE) VALUES('"+guvenliNumara+"','"+tarih+"')");

        psqlite.disconnect();
    }

    /** Sends the caller number as a UDP broadcast on the local network. **/
    public void sendBroadcast(Context context,String caller)
    {
        InetAddress PC_NETWORK_ADDRESS = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            // permitAll is applied to the current thread so StrictMode's network checks do not
            // block the send below.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The socket is closed by try-with-resources; any failure, including a null caller making
        // getBytes throw, is only printed.
        try (DatagramSocket dsocket = new DatagramSocket())
        {
            dsocket.setBroadcast(true);
            // Encodes the number with the platform default charset, and the packet holds only
            // these bytes.
            byte[] buffer = caller.getBytes();

            PC_NETWORK_ADDRESS = getBroadcastAddress(context);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, PC_NETWORK_ADDRESS, Genel.UDP_PORT);
            dsocket.send(packet);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private InetAddress getBroadcastAddress(Context context) throws IOException
    {
        WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifimgr.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo holds the first octet in the lowest byte, so shifting by 0, 8, 16 and 24 yields
        // the octets in address order.
        for (int i = 0; i < 4; i++)
            quads[i] = (byte) ((broadcast >> i * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
}
