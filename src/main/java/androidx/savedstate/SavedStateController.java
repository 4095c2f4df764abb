package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

/**
 * Saves and restores the owner's SavedStateRegistry under one fixed key in the outer Bundle;
 * saveState writes the same key restoreState reads.
 */
public final class SavedStateController {

    public final SavedStateRegistryOwner mOwner;
    public final SavedStateRegistry mRegistry;

    public void restoreState(Bundle bundle) {
        Lifecycle lifecycle = this.mOwner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(this.mOwner));
            // Restoring twice is an error, so restoreState may run only once per registry.
            if (mRegistry.isRestored()) {
                throw new IllegalStateException("SavedStateRegistry was already restored.");
            } else {
                // A null bundle means a first start: nothing is restored, but the registry is
                // still marked restored.
                mRegistry.performRestore(lifecycle, bundle);
            }
        }
    }

    public void saveState(Bundle bundle) {
        // Restored entries nobody has re-registered are carried forward, so their state survives
        // another save; a provider's output replaces any restored entry with the same key.
        mRegistry.performSave(bundle);
    }

    public SavedStateController(SavedStateRegistryOwner owner) {
        mOwner = owner;
        mRegistry = new SavedStateRegistry();
    }
}
