/*
 * Resolves host names to IP addresses with dnsjava against a configurable server list instead of
 * the system resolver. One static resolver is built at class load from the dnsclient.servers and
 * dnsclient.port system properties, with a default list when they are absent. Each resolver call
 * runs a Lookup through that shared resolver.
 */
package com.example.msi.platformforup;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.TextParseException;

/**
 * 自定义的域名解析类（基于dnsjava）
 */

public class DnsClient {

    private static Resolver resolver;
    // 系统属性 dnsclient.servers / dnsclient.port 可指定DNS服务器
    private static final String[] dnsServer =
            System.getProperty("dnsclient.servers", "223.5.5.5,223.6.6.6,8.8.8.8").split(",");

    //这个静态代码块是为了初始化DNS解析器
    static {
        try {
            //使用公共DNS服务器
            resolver = new ExtendedResolver(dnsServer);
            // The port falls back to 53 when the property is unset or is not an integer.
            resolver.setPort(Integer.getInteger("dnsclient.port", 53));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /*
    开始解析域名并返回ip地址
     */
    public InetAddress[] resolver(String hostname) throws UnknownHostException {
        try {
            Lookup lookup = new Lookup(hostname);
            lookup.setResolver(resolver);
            // run() returns null when no records are found, and callers treat null as a signal to
            // fall back.
            Record[] records = lookup.run();
            if (records == null) {
                return null;
            }

            InetAddress[] inetAddresses = new InetAddress[records.length];
            for (int i = 0; i < records.length; i++) {
                Record record = records[i];
                // Each record's raw data is used directly as the address bytes, so this expects
                // address records: 4 bytes for A and 16 for AAAA. Any other length makes
                // getByAddress throw UnknownHostException, which is rethrown.
                InetAddress inetAddress = InetAddress.getByAddress(record.rdataToWireCanonical());
                inetAddresses[i] = inetAddress;
            }
            return inetAddresses;
        } catch (TextParseException e) {
            // A host name that cannot be parsed is logged and reported as null rather than as an
            // exception.
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }


}
