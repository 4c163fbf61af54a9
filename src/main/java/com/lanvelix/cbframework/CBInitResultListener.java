/*
 * Gives empty bodies to all four InitResultListener callbacks, so a subclass overrides only the
 * results it needs.
 */
package com.lanvelix.cbframework;

public abstract class CBInitResultListener implements CBFrameworkListener.InitResultListener {

    @Override
    public void onHandshakeResult(boolean succeed) {
    }

    @Override
    public void onMeunUpdateResult(boolean succeed) {
    }

    @Override
    public void onManifestCheckResult(boolean succeed) {
    }

    @Override
    public void onDataPrepareResult(boolean succeed) {
    }

}
