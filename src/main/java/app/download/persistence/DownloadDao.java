package app.download.persistence;

import android.os.CancellationSignal;

import com.garreno.persistence.model.DownloadItem;

import kotlin.coroutines.Continuation;

import db.Database;
import db.EntityAdapter;
import db.LiveQuery;
import db.SqlQuery;

/**
 * Data access for the Downloads table, plus one read of Attachments. Each read binds its
 * arguments, wraps the query in a DownloadQueryTask and hands it to the database layer.
 */
public final class DownloadDao {
    private final Database database;
    private final EntityAdapter insertAdapter;
    private final EntityAdapter deleteAdapter;
    private final EntityAdapter updateAdapter;

    public DownloadDao(Database database) {
        this.database = database;
        // deleteAdapter and updateAdapter share one class and differ only in the trailing int, so
        // swapping those numbers swaps which adapter each field holds.
        insertAdapter = new InsertAdapter(this, database, 1);
        deleteAdapter = new DownloadWriteAdapter(database, 0);
        updateAdapter = new DownloadWriteAdapter(database, 1);
    }

    public final Object getByProductId(int productId, Continuation continuation) {
        // The first argument of acquire matches the number of ? placeholders in each query here (0
        // or 1), and bindLong uses 1-based index 1.
        SqlQuery query = SqlQuery.acquire(1, "SELECT * from Downloads WHERE product_id = ? ORDER BY download_created_at ASC");
        query.bindLong(1, productId);
        CancellationSignal signal = new CancellationSignal();
        // Every query in this class passes a different task number (0 through 10), so a new query
        // should not reuse one.
        DownloadQueryTask task = new DownloadQueryTask(this, query, 4);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final Object getReadyDownloads(Continuation continuation) {
        // The ready reads and observers all filter on download_status = 3, and keep this code in
        // step across them.
        SqlQuery query = SqlQuery.acquire(0, "SELECT * from Downloads WHERE download_status = 3 ORDER BY download_created_at ASC");
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 10);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final LiveQuery observeReadyDownloads() {
        SqlQuery query = SqlQuery.acquire(0, "SELECT * from Downloads WHERE download_status = 3 ORDER BY download_created_at ASC");
        // The observer re-runs only when the Downloads table is invalidated, so the table list
        // must name every table the query reads.
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 9));
    }

    public final LiveQuery observeReadyDownloadsByProduct(int productId) {
        SqlQuery query = SqlQuery.acquire(1,
                "SELECT * from Downloads WHERE download_status = 3 AND product_id = ? ORDER BY download_created_at ASC");
        query.bindLong(1, productId);
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 2));
    }

    public final Object getPendingBefore(long timestamp, Continuation continuation) {
        SqlQuery query = SqlQuery.acquire(1,
                "SELECT * from Downloads WHERE (download_status = 1 OR download_status = 0 OR download_status = 5) AND download_created_at < ? ORDER BY download_created_at DESC");
        query.bindLong(1, timestamp);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 0);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final Object getByDownloadId(long downloadId, Continuation continuation) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM Downloads WHERE download_ID = ?");
        query.bindLong(1, downloadId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 5);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final LiveQuery observeByLessonId(int lessonId) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM Downloads WHERE lesson_id = ?");
        query.bindLong(1, lessonId);
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 6));
    }

    public final Object getAttachmentsByLessonId(int lessonId, Continuation continuation) {
        // This is the only read of Attachments here. It is one-shot, so no table list needs to
        // include Attachments.
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM Attachments WHERE lesson_id = ?");
        query.bindLong(1, lessonId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 7);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final Object getByLessonId(int lessonId, Continuation continuation) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM Downloads WHERE lesson_id = ?");
        query.bindLong(1, lessonId);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 8);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final Object getCompletedBefore(long timestamp, Continuation continuation) {
        SqlQuery query = SqlQuery.acquire(1,
                "SELECT * from Downloads WHERE (download_status = 3) AND download_created_at < ? ORDER BY download_created_at DESC");
        query.bindLong(1, timestamp);
        CancellationSignal signal = new CancellationSignal();
        DownloadQueryTask task = new DownloadQueryTask(this, query, 1);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    public final LiveQuery countActiveSince(long timestamp) {
        SqlQuery query = SqlQuery.acquire(1,
                "SELECT COUNT(*) from Downloads WHERE (download_status = 3 AND download_created_at >= ?) OR download_status = 0 OR download_status = 1 OR download_status = 5 ORDER BY download_created_at DESC");
        query.bindLong(1, timestamp);
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloads"}, false, new DownloadQueryTask(this, query, 3));
    }

    /**
     * These static accessors let the task classes in this package reach the private fields.
     */
    static Database getDatabase(DownloadDao dao) {
        return dao.database;
    }

    static EntityAdapter getDeleteAdapter(DownloadDao dao) {
        return dao.deleteAdapter;
    }

    static EntityAdapter getInsertAdapter(DownloadDao dao) {
        return dao.insertAdapter;
    }

    static EntityAdapter getUpdateAdapter(DownloadDao dao) {
        return dao.updateAdapter;
    }

    public final Object insertDownload(DownloadItem item, Continuation continuation) {
        // The trailing number picks the write: 1 for insert, 0 for update and 2 for delete.
        DownloadWriteTask task = new DownloadWriteTask(this, item, 1);
        return androidx.room.a_2.b(database, task, continuation);
    }

    public final Object updateDownload(DownloadItem item, Continuation continuation) {
        DownloadWriteTask task = new DownloadWriteTask(this, item, 0);
        return androidx.room.a_2.b(database, task, continuation);
    }

    public final Object deleteDownload(DownloadItem item, Continuation continuation) {
        DownloadWriteTask task = new DownloadWriteTask(this, item, 2);
        return androidx.room.a_2.b(database, task, continuation);
    }
}
