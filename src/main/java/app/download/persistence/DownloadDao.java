/*
 * Reads and writes download records through Room. Each read builds a pooled RoomSQLiteQuery, binds
 * its parameter and wraps it in a DownloadQueryTask, with an integer kind set by each method.
 * One-shot reads run through CoroutinesRoom.execute with a new CancellationSignal for each call.
 * The observe and count methods return LiveData that runs the task again whenever Room's
 * invalidation tracker reports a change to the Downloads table. Writes hand the item to a
 * DownloadWriteTask with kind 0, 1 or 2 and run with inTransaction set to true. The adapters built
 * in the constructor live as long as the DAO and are exposed through package-visible static
 * getters.
 */
package app.download.persistence;

import android.os.CancellationSignal;

import com.garreno.persistence.model.DownloadItem;

import kotlin.coroutines.Continuation;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

/**
 * Implements the persistence module's DownloadDao interface; its only state is the four fields
 * below, all set once in the constructor.
 */
public final class DownloadDao implements com.garreno.persistence.download.DownloadDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public DownloadDao(RoomDatabase database) {
        this.database = database;
        // LessonDetailDao builds the same InsertAdapter class with kind 2, and deleteAdapter and
        // updateAdapter are one class told apart only by kind 0 and 1.
        insertAdapter = new InsertAdapter(this, database, 1);
        deleteAdapter = new DownloadWriteAdapter(database, 0);
        updateAdapter = new DownloadWriteAdapter(database, 1);
    }

    public final Object getByProductId(int productId, Continuation continuation) {
        // The second argument of acquire matches the number of ? placeholders in each query here (0
        // or 1), and bindLong uses 1-based index 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Downloads WHERE product_id = ? ORDER BY download_created_at ASC", 1);
        query.bindLong(1, productId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 4);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final Object getReadyDownloads(Continuation continuation) {
        // The status value is written into the SQL itself, so nothing is bound and acquire is told
        // 0 arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Downloads WHERE download_status = 3 ORDER BY download_created_at ASC", 0);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 10);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final LiveData observeReadyDownloads() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Downloads WHERE download_status = 3 ORDER BY download_created_at ASC", 0);
        // Uses the same SQL as getReadyDownloads but returns LiveData; passing false for
        // inTransaction means each refresh runs the task outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 9));
    }

    public final LiveData observeReadyDownloadsByProduct(int productId) {
        // The product id is bound once when the LiveData is created, so watching a different
        // product needs a new call.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Downloads WHERE download_status = 3 AND product_id = ? ORDER BY download_created_at ASC", 1);
        query.bindLong(1, productId);
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 2));
    }

    public final Object getPendingBefore(long timestamp, Continuation continuation) {
        // The time filter is strict, so a row created exactly at timestamp is left out; DESC puts
        // the newest matching row first, and three status values qualify.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Downloads WHERE (download_status = 1 OR download_status = 0 OR download_status = 5) AND download_created_at < ? ORDER BY download_created_at DESC", 1);
        query.bindLong(1, timestamp);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 0);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final Object getByDownloadId(long downloadId, Continuation continuation) {
        // The column is written as download_ID here, and this works because SQLite matches
        // identifiers without regard to case.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Downloads WHERE download_ID = ?", 1);
        query.bindLong(1, downloadId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 5);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final LiveData observeByLessonId(int lessonId) {
        // Runs the same SQL as getByLessonId but returns LiveData, and it tracks only the
        // Downloads table for invalidation.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Downloads WHERE lesson_id = ?", 1);
        query.bindLong(1, lessonId);
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 6));
    }

    public final Object getAttachmentsByLessonId(int lessonId, Continuation continuation) {
        // Queries the Attachments table, not Downloads, yet still goes through a
        // DownloadQueryTask, here with kind 7.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Attachments WHERE lesson_id = ?", 1);
        query.bindLong(1, lessonId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 7);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final Object getByLessonId(int lessonId, Continuation continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Downloads WHERE lesson_id = ?", 1);
        query.bindLong(1, lessonId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 8);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final Object getCompletedBefore(long timestamp, Continuation continuation) {
        // This query and countActiveSince split status-3 rows by time. A row created at T comes
        // back here only when T < timestamp and is counted there only when T >= timestamp, so each
        // such row falls on exactly one side.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Downloads WHERE (download_status = 3) AND download_created_at < ? ORDER BY download_created_at DESC", 1);
        query.bindLong(1, timestamp);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 1);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    public final LiveData countActiveSince(long timestamp) {
        // AND binds tighter than OR, so the filter is (status 3 and created at or after timestamp)
        // or status 0, 1 or 5, and rows with those three statuses count whatever their age.
        // Example: timestamp 1000 with rows (status 3, time 900), (3, 1200) and (1, 500) gives a
        // count of 2.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) from Downloads WHERE (download_status = 3 AND download_created_at >= ?) OR download_status = 0 OR download_status = 1 OR download_status = 5 ORDER BY download_created_at DESC", 1);
        query.bindLong(1, timestamp);
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 3));
    }

    /**
     * These package-visible getters give the task and adapter classes in this package the private
     * fields themselves, with no copying or locking.
     */
    static RoomDatabase getDatabase(DownloadDao dao) {
        return dao.database;
    }

    static EntityDeletionOrUpdateAdapter getDeleteAdapter(DownloadDao dao) {
        return dao.deleteAdapter;
    }

    static EntityInsertionAdapter getInsertAdapter(DownloadDao dao) {
        return dao.insertAdapter;
    }

    static EntityDeletionOrUpdateAdapter getUpdateAdapter(DownloadDao dao) {
        return dao.updateAdapter;
    }

    public final Object insertDownload(DownloadItem item, Continuation continuation) {
        DownloadWriteTask task = new DownloadWriteTask(this, item, 1);
        // With inTransaction true, Room runs the write on its transaction executor; insert uses
        // task kind 1, update 0 and delete 2.
        return CoroutinesRoom.execute(database, true, task, continuation);
    }

    public final Object updateDownload(DownloadItem item, Continuation continuation) {
        DownloadWriteTask task = new DownloadWriteTask(this, item, 0);
        return CoroutinesRoom.execute(database, true, task, continuation);
    }

    public final Object deleteDownload(DownloadItem item, Continuation continuation) {
        DownloadWriteTask task = new DownloadWriteTask(this, item, 2);
        return CoroutinesRoom.execute(database, true, task, continuation);
    }
}
