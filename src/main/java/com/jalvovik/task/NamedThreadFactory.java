/*
 * Names each pool thread "UserTask #n", counting from 1 with an atomic counter so concurrent calls
 * get distinct numbers.
 */
package com.jalvovik.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "UserTask #" + threadNumber.getAndIncrement());
        }
}
