/*
 * Stand-in for Google Play services' Tasks: await gives a finished task's result.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    /**
     * Makes no main-thread check here; Play services' await throws IllegalStateException when
     * called on the main thread.
     */
    public static <T> T await(Task<T> task) {
        return task.getResult();
    }
}
