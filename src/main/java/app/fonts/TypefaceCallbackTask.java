package app.fonts;

import android.graphics.Typeface;

import graphics.FontsCompat;
import resources.FontResources.FontCallback;

/**
 * Hands a built typeface to the adapter's font callback. The handler argument is not stored.
 */
public class TypefaceCallbackTask implements Runnable {
        public final DismissAndOpenListener callback;
        public final Typeface typeface;

        public TypefaceCallbackTask(CallbackHandler handler, DismissAndOpenListener callback, Typeface typeface) {
            this.callback = callback;
            this.typeface = typeface;
        }

        @Override
        public void run() {
            DismissAndOpenListener callback = this.callback;
            Typeface typeface = this.typeface;
            FontCallback fontCallback;
            // The cast only works if callback is a FontsCompat.CallbackAdapter. A null
            // fontCallback means nothing is delivered.
            if ((fontCallback = ((FontsCompat.CallbackAdapter)callback).fontCallback) != null) {
                fontCallback.onSuccess(typeface);
            }

        }
    }
