package kd.hr.hrptmc.business.exception;

import kd.bos.exception.KDBizException;

/**
 * A report query that cannot run as configured; its message is shown to the user.
 */
public class ReportQueryBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    /**
     * The message goes to KDBizException unchanged, so it must already be fit to show the user.
     */
    public ReportQueryBizException(String message) {
        super(message);
    }
}
