package p0;

import com.torrevel.player.NetworkHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The main client's DNS (kind 25 is the only one used): the system
 * resolver first, DNS-over-HTTPS when it cannot resolve a host.
 */
public final class FallbackDns implements Dns {
    public final NetworkHelper provider;

    public FallbackDns(NetworkHelper provider, int kind) {
        this.provider = provider;
    }

    @Override
    public final List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException systemError) {
            // A blocked or failing system resolver: ask the DNS-over-HTTPS resolver instead.
            return provider.getDnsOverHttps().lookup(hostname);
        }
    }
}
