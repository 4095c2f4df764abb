package androidx.savedstate;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Map;
import java.util.Objects;

/**
 * Saves and restores the owner's SavedStateRegistry under one fixed key in the outer Bundle;
 * saveState writes the same key restoreState reads.
 */
public final class SavedStateController {

    public final SavedStateRegistryOwner mOwner;
    public final SavedStateRegistry mRegistry;

    public void restoreState(Bundle bundle) {
        Lifecycle lifecycle = this.mOwner.getLifecycle();
        // Reads the registry field directly, so the owner's lifecycle must be a LifecycleRegistry
        // or this cast throws.
        if (((LifecycleRegistry) lifecycle).mState != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(this.mOwner));
            SavedStateRegistry savedstateregistry = this.mRegistry;
            // Restoring twice is an error, so restoreState may run only once per registry.
            if (savedstateregistry.mRestored) {
                throw new IllegalStateException("SavedStateRegistry was already restored.");
            } else {
                // A null bundle means a first start: nothing is restored, but the registry is
                // still marked restored below.
                if (bundle != null) {
                    savedstateregistry.mRestoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
                }

                lifecycle.addObserver(new SavedStateRegistry$1(savedstateregistry));
                savedstateregistry.mRestored = true;
            }
        }
    }

    public void saveState(Bundle bundle) {
        SavedStateRegistry savedstateregistry = mRegistry;
        Objects.requireNonNull(savedstateregistry);
        Bundle bundle1 = new Bundle();
        Bundle bundle2 = savedstateregistry.mRestoredState;
        // Restored entries nobody has re-registered are carried forward, so their state survives
        // another save.
        if (bundle2 != null) {
            bundle1.putAll(bundle2);
        }

        // An iterator with additions also visits providers registered while saving is in progress.
        SafeIterableMap.IteratorWithAdditions iterator = savedstateregistry.mComponents.iteratorWithAdditions();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // A provider's output replaces any restored entry with the same key.
            bundle1.putBundle((String)entry.getKey(), ((SavedStateRegistry.SavedStateProvider)entry.getValue()).saveState());
        }

        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle1);
    }

    public SavedStateController(SavedStateRegistryOwner owner) {
        mOwner = owner;
        mRegistry = new SavedStateRegistry();
    }
}
