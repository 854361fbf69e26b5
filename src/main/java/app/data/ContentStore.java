/*
 * Lazily creates one shared ContentStore on the first getInstance call, under the class lock;
 * writeValues has an empty body, so calling it changes nothing.
 */
package app.data;

import android.content.ContentValues;

public class ContentStore {
    private static ContentStore instance;

    private ContentStore() {
    }

    public static synchronized ContentStore getInstance() {
        if (instance == null) {
            instance = new ContentStore();
        }
        return instance;
    }

    public void writeValues(int id, long rowId, ContentValues values) {
    }
}
