// Stand-in for the host's kd.bos.isv.ISVService: the developer (ISV) the installation runs as.
package kd.bos.isv;

public final class ISVService {
    private ISVService() {
    }

    /**
     * The installation's developer, named by the system property standin.isv (none by default).
     */
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("standin.isv", ""));
    }
}
