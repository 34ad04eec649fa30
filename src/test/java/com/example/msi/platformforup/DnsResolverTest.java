/*
 * Tests DnsResolver against a local dnsmasq process, started once for the class and destroyed
 * after it. The first test checks two things: OkHttp with this resolver reaches platform.test
 * through the record dnsmasq serves, and getHost keeps only the host of a URL that has a port,
 * path and query. The second test checks that a name with no record in dnsmasq still gets an
 * address, so the request returns 200.
 */
package com.example.msi.platformforup;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DnsClient asks the DNS server that the build's setting names: Debian's dnsmasq on this machine. */
public class DnsResolverTest extends AppTestBase {
    private static Process dnsmasq;

    @BeforeClass
    public static void startDnsServer() throws Exception {
        // --conf-file=/dev/null, --no-resolv and --no-hosts leave only the --address rule, which
        // maps platform.test to 127.0.0.1. The port comes from the dnsclient.port system property,
        // which DnsClient is also pointed at.
        dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null",
                "--port=" + System.getProperty("dnsclient.port"), "--listen-address=127.0.0.1", "--bind-interfaces",
                "--no-resolv", "--no-hosts", "--pid-file=", "--address=/platform.test/127.0.0.1").inheritIO().start();
        // Gives dnsmasq half a second to bind before the first query, because nothing checks that
        // it is ready.
        Thread.sleep(500);
    }

    @AfterClass
    public static void stopDnsServer() {
        dnsmasq.destroy();
    }

    @Test
    public void resolvesHostsForOkHttpThroughTheNamedDnsServer() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().dns(new DnsResolver()).build();
        try (Response response = client.newCall(new Request.Builder().url("http://platform.test:18080/").build()).execute()) {
            assertEquals(200, response.code());
        }
        assertEquals("platform.test", DnsResolver.getHost("http://platform.test:18080/a?b=c"));
    }

    @Test
    public void fallsBackToTheSystemResolverForANameTheDnsServerHasNoRecordFor() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().dns(new DnsResolver()).build();
        try (Response response = client.newCall(new Request.Builder().url("http://127.0.0.1:18080/").build()).execute()) {
            assertEquals(200, response.code());
        }
    }
}
