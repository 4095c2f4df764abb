/*
 * Creates named threads that set their own Android process priority when they start;
 * FontRequestWorker's executor uses it with background priority.
 */
package app.fonts;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
        public String namePrefix;
        public int priority;

        public PriorityThreadFactory(String namePrefix, int priority) {
            this.namePrefix = namePrefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThreadFactory.PriorityThread(r, this.namePrefix, this.priority);
        }

        public static class PriorityThread extends Thread {
            public final int priority;

            public PriorityThread(Runnable target, String name, int priority) {
                super(target, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Process.setThreadPriority changes the calling thread's priority, so it has to
                // run here inside the new thread and not in newThread.
                Process.setThreadPriority(this.priority);
                super.run();
            }
        }
    }
