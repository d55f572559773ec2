// Stand-in for an unserved library: one step of a Promise.
package com.anprosit.android.promise;

public interface Task<I, O> {
    void run(I value, NextTask<O> next);
}
