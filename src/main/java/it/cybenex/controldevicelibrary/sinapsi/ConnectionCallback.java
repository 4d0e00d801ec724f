/*
 * Reports the outcome of a connect attempt; the manager starts its request writer on success.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public interface ConnectionCallback
{
    void onFailure();

    void onSuccess();
}
