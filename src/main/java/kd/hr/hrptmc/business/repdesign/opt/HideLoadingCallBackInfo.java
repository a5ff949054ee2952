package kd.hr.hrptmc.business.repdesign.opt;

/**
 * Tells the designer to hide its loading icon.
 */
public class HideLoadingCallBackInfo {
    /**
     * Carries no data; the handler name alone is the whole message.
     */
    private final String method = "hideLoading";

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }
}
