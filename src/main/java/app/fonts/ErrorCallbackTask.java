/*
 * Reports a failed font request by passing errorCode to the callback's onTypefaceRequestFailed;
 * the handler argument is not kept.
 */
package app.fonts;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

public class ErrorCallbackTask implements Runnable {
        public final FontRequestCallback callback;
        public final int errorCode;

        public ErrorCallbackTask(Object handler, FontRequestCallback callback, int errorCode) {
            this.callback = callback;
            this.errorCode = errorCode;
        }

        /**
         * The cast throws ClassCastException unless callback is a
         * TypefaceCompat.ResourcesCallbackAdapter.
         */
        @Override
        public void run() {
            ((TypefaceCompat.ResourcesCallbackAdapter)callback).onTypefaceRequestFailed(errorCode);

        }
    }
