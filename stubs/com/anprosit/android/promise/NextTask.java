// Stand-in for an unserved library: how a Task ends.
package com.anprosit.android.promise;

public interface NextTask<O> {
    void run(O value);

    void fail(android.os.Bundle bundle, Exception e);
}
