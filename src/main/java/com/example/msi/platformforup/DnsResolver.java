/*
 * Plugs the custom DnsClient into OkHttp as its Dns implementation, falling back to the system
 * resolver when the custom lookup returns nothing. Also provides a helper that extracts the host
 * part of a URL string.
 */
package com.example.msi.platformforup;

import android.util.Log;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class DnsResolver implements Dns {
    private static DnsClient resolver = new DnsClient();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        //自定义域名解析
       InetAddress[] inetAddresses = resolver.resolver(hostname);
       if (inetAddresses == null) {
           //异常：使用系统默认的域名解析器
           Log.i("aaaa","i cant find the real ip");
           return Arrays.asList(InetAddress.getAllByName(hostname));
       } else {
           return Arrays.asList(inetAddresses);
       }
    }

    /**
     * 获取URL地址的host
     */
    public static String getHost(String urlStr) {
        try {
            URI url = new URI(urlStr);
            // Returns null for strings that are not valid URIs, and URI.getHost also returns null
            // when the URI has no host part.
            return url.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
