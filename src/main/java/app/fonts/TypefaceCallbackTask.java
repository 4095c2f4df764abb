package app.fonts;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Hands a built typeface to the adapter's font callback. The handler argument is not stored.
 */
public class TypefaceCallbackTask implements Runnable {
        public final FontRequestCallback callback;
        public final Typeface typeface;

        public TypefaceCallbackTask(Object handler, FontRequestCallback callback, Typeface typeface) {
            this.callback = callback;
            this.typeface = typeface;
        }

        @Override
        public void run() {
            // The cast only works if callback is a TypefaceCompat.ResourcesCallbackAdapter. A null
            // font callback in the adapter means nothing is delivered.
            ((TypefaceCompat.ResourcesCallbackAdapter)callback).onTypefaceRetrieved(typeface);

        }
    }
