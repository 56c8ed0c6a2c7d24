/*
 * Predicate over command id and caller identity that gates a send.
 */
package sdk.shark;

public interface SendFilter {

    boolean allow(int cmdId, long callerIdent);
}
