// Stand-in for the host's kd.bos.url.UrlService: the addresses the server is reached at.
package kd.bos.url;

/**
 * The server's address: the system property standin.domain, else this machine.
 */
public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("standin.domain", "http://localhost:8080/ierp");
    }
}
