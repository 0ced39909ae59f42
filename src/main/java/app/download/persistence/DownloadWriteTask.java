/*
 * Runs one DownloadItem write through the owning DAO's adapters inside a database transaction. It
 * returns Unit so callers see a call that yields no value.
 */
package app.download.persistence;

import com.garreno.persistence.model.DownloadItem;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * One write of a DownloadItem in a transaction: kind 0 updates, 1 inserts, 2 deletes.
 */
final class DownloadWriteTask implements Callable<Object> {
    final DownloadDao owner;
    final DownloadItem item;
    public final int kind;

    DownloadWriteTask(DownloadDao owner, DownloadItem item, int kind) {
        this.owner = owner;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        DownloadDao.getDatabase(owner).beginTransaction();
        try {
            switch (kind) {
                case 0:
                    DownloadDao.getUpdateAdapter(owner).handle(item);
                    break;
                case 1:
                    DownloadDao.getInsertAdapter(owner).insert(item);
                    break;
                // Every kind other than 0 or 1 deletes, not only 2.
                default:
                    DownloadDao.getDeleteAdapter(owner).handle(item);
                    break;
            }
            // This line is reached only if the adapter call did not throw. Otherwise
            // endTransaction rolls the write back and the exception propagates.
            DownloadDao.getDatabase(owner).setTransactionSuccessful();
        } finally {
            DownloadDao.getDatabase(owner).endTransaction();
        }
        return Unit.INSTANCE;
    }
}
