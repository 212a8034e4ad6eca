/*
 * Checked exception that the tab manager's methods throw, wrapping whatever exception they catch,
 * so callers deal with a single type when changing fragments or tabs.
 */
package it.mivatra.nlacttionbarsherlockhelper.utils;

public class NLFragmentsTabManagerException extends Exception {
    private static final long serialVersionUID = 1L;

    public NLFragmentsTabManagerException() {
	super();
    }

    /**
     * The constructor the tab manager uses in every catch block, keeping the caught exception as
     * the cause.
     */
    public NLFragmentsTabManagerException(Exception e) {
	super(e);
    }

    public NLFragmentsTabManagerException(String detailMessage) {
	super(detailMessage);
    }

    public NLFragmentsTabManagerException(String detailMessage,
	    Throwable throwable) {
	super(detailMessage, throwable);
    }

    public NLFragmentsTabManagerException(Throwable throwable) {
	super(throwable);
    }
}
