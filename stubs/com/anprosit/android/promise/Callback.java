// Stand-in for an unserved library: the end of a Promise.
package com.anprosit.android.promise;

public interface Callback<O> {
    void onSuccess(O value);

    void onFailure(android.os.Bundle bundle, Exception e);
}
