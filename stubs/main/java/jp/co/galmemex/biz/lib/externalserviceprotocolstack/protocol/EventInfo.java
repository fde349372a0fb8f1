/*
 * Replacement of the external service protocol stack library (not served by any registry):
 * only what this app calls, written from its callers.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

/** An event for the client: a name and, optionally, its data as JSON text. */
public class EventInfo {
    private final String mName;
    private final String mData;

    public EventInfo(String name) {
        this(name, null);
    }

    public EventInfo(String name, String data) {
        mName = name;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }
}
