/*
 * Supplies device details for the event envinfo and keeps several of them in static fields. The
 * advertising id comes from AdvertisingIdClient and is cached after the first lookup. The IP
 * address prefers the first non-link-local IPv6 address, then falls back by active network type:
 * an interface address on mobile, or the Wi-Fi manager's IPv4 address. Model and factory return
 * "", and width and height return stored fields that start at 0.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfoUtils {

    //设备名称
    private static String cachedDeviceModel = null;

    public static String getModel() {
        return "";

    }
    // 手机品牌
    private static String cachedFactory = null;

    public static String getFactory() {
        return "";

    }

    // googleAdId
    private static String cachedAdId = null;

    /**
     * synchronized, so concurrent first calls do not both query the service and race on
     * cachedAdId.
     */
    public static synchronized String getAdvertisingId(Context context) {
        // Skip while device info is disabled
        if (!EventJsonBuilder.deviceInfoEnabled) return "";

        if (cachedAdId == null) { // 没有就获取
            try {
                String adClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
                // Class.forName throws ClassNotFoundException rather than returning null when the
                // class is absent, and the catch below turns that into "".
                Class adClientClass = Class.forName(adClientClassName);
                if (adClientClass == null) return "";

                AdvertisingIdClient.Info adInfo = null;
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    cachedAdId = adInfo.getId();
                } else {
                    cachedAdId = "";
                }


            } catch (Exception e) {
                // Failures also cache "", and because only a null cache starts a lookup, no later
                // call retries.
                cachedAdId = "";
                System.out.println(e.toString());
            }

        }

        return cachedAdId;
    }


    private static String cachedIp = "";

    public static String getIpAddress(Context context) {


        // Only a non-empty result is reused; "" means the next call looks again.
        if (cachedIp != null && !cachedIp.equals("")) return cachedIp;


        // 优先返回已获取ipv6地址
        String ipv6 = getIpv6Address();
        // An IPv6 address from getIpv6Address wins over the network-specific lookups below.
        if (!ipv6.equals("")) {
            cachedIp = ipv6;
            return cachedIp;
        }
        // Otherwise use the address of the active network
        try {
            NetworkInfo info = ((ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {


                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                    //Enumeration所有的网络接口
                    try {
                        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                        while (en.hasMoreElements()) {
                            NetworkInterface intf = en.nextElement();
                            Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                            while (enumIpAddr.hasMoreElements()) {
                                InetAddress inetAddress = enumIpAddr.nextElement();

                                // The first non-loopback IPv4 or non-link-local IPv6 address ends the
                                // search, in interface enumeration order.
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    cachedIp = inetAddress.getHostAddress();
                                    return cachedIp;
                                }

                                if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet6Address && !inetAddress.getHostAddress().equals("") && !inetAddress.getHostAddress().equals("::1")) {
                                    cachedIp = inetAddress.getHostAddress();
                                    return cachedIp;
                                }

                            }
                        }
                    } catch (SocketException e) {

                        Log.e("SocketException： ", e.toString());


                    }


                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // WifiInfo gives the IPv4 address as an int, which formatIpv4 turns into
                    // dotted text. 0 means no address yet, which stays uncached as "".
                    String ipAddress = formatIpv4(wifiInfo.getIpAddress());//得到IPV4地址
                    cachedIp = wifiInfo.getIpAddress() == 0 ? "" : ipAddress;
                    return cachedIp;

                }


            }
        } catch (Exception e) {
            // Any failure returns the cache, which is still "" at this point.
            return cachedIp;
        }

        return cachedIp;

    }

    public static String getIpv6Address() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Link-local addresses and the literal "::1" are skipped. The first remaining
                    // IPv6 address is returned, or "" when none exists or enumeration fails.
                    if (!addr.isLinkLocalAddress() && addr instanceof Inet6Address && !addr.getHostAddress().equals("") && !addr.getHostAddress().equals("::1")) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getIPAddress", e.toString());
        }

        return "";
    }

    /**
     * 得到IPV4地址
     */
    public static String formatIpv4(int ipAddress) {
        return (ipAddress & 0xFF)
                + "." + ((ipAddress >> 8) & 0xFF)
                + "." + ((ipAddress >> 16) & 0xFF)
                + "." + (ipAddress >> 24 & 0xFF);
    }


    private static int cachedWidth = 0;

    public static int getWidth(Context ctx) {
        // The context is ignored; the value is the stored field, which starts at 0.
        return cachedWidth;
    }

    private static int cachedHeight = 0;

    public static int getHeight(Context ctx) {
        return cachedHeight;
    }
}
