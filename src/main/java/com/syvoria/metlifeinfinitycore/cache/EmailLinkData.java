/*
 * Base for email link handlers holding the link query; execute returns a UI action, onException
 * handles failures.
 */
package com.syvoria.metlifeinfinitycore.cache;

public abstract class EmailLinkData {
    protected String query;

    public EmailLinkData(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public abstract EmailLinkAction execute() throws Exception;
    public abstract void onException(Exception e);
}
