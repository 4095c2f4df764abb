package app.fonts;

import graphics.FontsCompat;
import resources.FontResources.FontCallback;

/**
 * Reports errorCode to the adapter's font callback. The handler argument is not stored.
 */
public class ErrorCallbackTask implements Runnable {
        public final DismissAndOpenListener callback;
        public final int errorCode;

        public ErrorCallbackTask(CallbackHandler handler, DismissAndOpenListener callback, int errorCode) {
            this.callback = callback;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            DismissAndOpenListener callback = this.callback;
            int errorCode = this.errorCode;
            FontCallback fontCallback;
            // Uses the same cast as the success task, and is skipped when no font callback is set.
            if ((fontCallback = ((FontsCompat.CallbackAdapter)callback).fontCallback) != null) {
                fontCallback.onError(errorCode);
            }

        }
    }
