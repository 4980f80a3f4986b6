package org.rj.stars.interfaces;

/**
 * Interface definition for a method that provides refresh and load more.
 */
public interface UpdateData {

    /**
     * The meaning of count and code is left to each implementation; nothing here limits their
     * range.
     */
    interface Callback {
        void success(int count);
        void failure(int code);
    }

    /**
     * Fetches all of the data from the start. The implementation should
     * invoke the callback's
     * {@link UpdateData.Callback#success(int)} or
     * {@link UpdateData.Callback#failure(int)}.
     */
    void refreshData(Callback callback);

    /**
     * Fetches another page of data. The implementation should invoke
     * the callback's {@link Callback#success(int)} or
     * {@link Callback#failure(int)}.
     */
    void moreData(Callback callback);
}
