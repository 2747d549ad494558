/*
 * Robolectric tests of how a phone-state broadcast is handled, checked on two outputs: a UDP
 * datagram on Genel.UDP_PORT whose payload is the number, and a row in the ARAYANLAR table. Each
 * test sets the active network with network(), fires the broadcast with phoneState(), and reads
 * the results back through recorded() and openSockets().
 */
package com.branoza.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import pekerteknoloji.com.psqlite.Psqlite;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openAppOnce()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xff;
        // The wifi DHCP info is set before each test because the send depends on it, as the null
        // case in the first test shows.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private void network(int type, String typeName)
    {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is written by reflection to keep getTypeName in
        // step with the numeric type.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void phoneState(String state, String number)
    {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcasts are delivered on the main looper; idling it runs the receiver now, so
        // assertions never race the delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String recorded()
    {
        Psqlite psqlite = new Psqlite(app);
        psqlite.connect();
        // Each row becomes "NUMBER DATE" plus a newline, so an empty table yields the empty string
        // the second test expects.
        Cursor cursor = psqlite.dtb.rawQuery("SELECT NUMBER, DATE FROM ARAYANLAR", null);
        String rows = "";
        while (cursor.moveToNext())
            rows += cursor.getString(0) + " " + cursor.getString(1) + "\n";
        cursor.close();
        psqlite.disconnect();
        return rows;
    }

    private long openSockets() throws IOException
    {
        // Counts this process's descriptors whose link target starts with "socket:"; one closed
        // between listing and reading throws and counts as not a socket.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
        {
            return fds.filter(fd -> {
                try { return Files.readSymbolicLink(fd).toString().startsWith("socket:"); }
                catch (IOException e) { return false; }
            }).count();
        }
    }

    @Test
    public void ringingOnWifiBroadcastsAndRecordsNumber() throws Exception
    {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // The listener is bound before the phone rings so the datagram has somewhere to arrive;
        // the five-second timeout makes receive throw instead of hanging.
        try (DatagramSocket pc = new DatagramSocket(Genel.UDP_PORT))
        {
            pc.setSoTimeout(5000);
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05321234567");

            // Only getLength bytes are decoded, so the payload must be the 11-byte number alone.
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            pc.receive(packet);
            assertEquals("05321234567",
                    new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
        String rows = recorded();
        // The row must begin with the number, a space, today's date and another space, so DATE
        // holds the day followed by more text.
        assertTrue(rows, rows.startsWith("05321234567 " + LocalDate.now() + " "));
        // split drops the trailing empty string, so one newline-terminated row gives length 1.
        assertEquals(1, rows.split("\n").length);

        // no DHCP info yet: the send fails, and its socket is closed all the same
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null);
        // The test's own socket is already closed, so any change in the count comes from handling
        // the second broadcast.
        long sockets = openSockets();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05321234567");
        assertEquals(sockets, openSockets());
    }

    @Test
    public void nothingRecordedOffWifiWithoutNumberOrWhenNotRinging()
    {
        // Three calls that must each leave the table untouched: ringing on mobile, ringing on wifi
        // with an empty number, and idle with a number.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05321234567");
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "05321234567");
        assertEquals("", recorded());
    }
}
