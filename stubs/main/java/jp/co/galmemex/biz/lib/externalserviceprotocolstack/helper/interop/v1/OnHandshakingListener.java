/*
 * Replacement of the external service protocol stack library (not served by any registry):
 * only what this app calls, written from its callers.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

/** Called when a client handshakes, before it calls any function. */
public interface OnHandshakingListener {
    void onHandshaking();
}
