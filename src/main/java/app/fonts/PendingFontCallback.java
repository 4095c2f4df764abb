/*
 * Delivers one FontResult to every callback waiting under a key in
 * FontRequestWorker.pendingRequests, then drops that entry.
 */
package app.fonts;

import app.fonts.FontRequestWorker.FontResult;
import androidx.core.util.Consumer;

import java.util.ArrayList;

public class PendingFontCallback implements Consumer<FontResult> {
        public final String key;

        public PendingFontCallback(String key) {
            this.key = key;
        }

        @Override
        public void accept(FontResult result) {
            ArrayList<Consumer<FontResult>> callbacks;
            synchronized(FontRequestWorker.lock) {
                // If there is no entry, for example because the key was already delivered, there
                // is nothing to notify.
                if ((callbacks = FontRequestWorker.pendingRequests.get(this.key)) == null) {
                    return;
                }

                // Removing the list while holding the lock gives it to this call alone, so each
                // waiter is notified once, in the order it was added.
                FontRequestWorker.pendingRequests.remove(this.key);
            }

            // Callbacks are notified outside the lock
            for(int i = 0; i < callbacks.size(); ++i) {
                callbacks.get(i).accept(result);
            }
        }
    }
