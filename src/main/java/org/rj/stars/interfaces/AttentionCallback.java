/*
 * Abstract callback with a single hook run when an operation succeeds.
 */
package org.rj.stars.interfaces;

public abstract class AttentionCallback {
    public abstract void onSuccess();
}
