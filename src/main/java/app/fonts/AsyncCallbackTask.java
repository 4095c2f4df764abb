/*
 * Runs a Callable on whichever thread executes this Runnable, then posts the result to the
 * Handler's thread, where the Consumer receives it.
 */
package app.fonts;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

public class AsyncCallbackTask<T> implements Runnable {

        public Callable<T> task;
        public Consumer<T> callback;
        public Handler handler;

        public AsyncCallbackTask(Handler handler, Callable<T> task, Consumer<T> callback) {
            this.task = task;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result = null;
            try {
                result = task.call();
            } catch (Exception e) {

            }

          // A failed task delivers null on the handler's thread
          final Consumer<T> callback = this.callback;
          final T taskResult = result;
          handler.post(() -> callback.accept(taskResult));

        }
    }
