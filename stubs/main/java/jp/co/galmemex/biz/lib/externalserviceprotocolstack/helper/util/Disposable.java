/*
 * Replacement of the external service protocol stack library (not served by any registry):
 * only what this app calls, written from its callers.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util;

/** Something that holds resources until it is disposed. */
public interface Disposable {
    void dispose();
}
