// Stand-in for Play Core in-app updates (not served; it asks the Play Store, which is not here): the store is asked
// about this app's installed version and answers that no update is available.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
