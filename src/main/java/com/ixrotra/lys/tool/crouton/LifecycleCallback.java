/*
 * Listener with two no-argument hooks, named for being displayed and removed.
 */
package com.ixrotra.lys.tool.crouton;

public interface LifecycleCallback {
	public void onDisplayed();

	public void onRemoved();
}
