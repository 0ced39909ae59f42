/*
 * Empties the LessonDetail table in one transaction; LessonDetailDao.deleteAll hands this callable
 * to Room's coroutine executor.
 */
package app.download.persistence;

import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

final class DeleteAllLessonDetailsTask implements Callable<Object> {
    final LessonDetailDao owner;

    @Override
    public final Object call() {
        LessonDetailDao owner = this.owner;
        SupportSQLiteStatement statement = LessonDetailDao.getDeleteAllStatement(owner).acquire();
        LessonDetailDao.getDatabase(owner).beginTransaction();
        try {
            statement.executeUpdateDelete();
            LessonDetailDao.getDatabase(owner).setTransactionSuccessful();
        } finally {
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back; the shared statement is released either way, so the next
            // acquire can reuse it.
            LessonDetailDao.getDatabase(owner).endTransaction();
            LessonDetailDao.getDeleteAllStatement(owner).release(statement);
        }
        return Unit.INSTANCE;
    }

    DeleteAllLessonDetailsTask(LessonDetailDao owner) {
        this.owner = owner;
    }
}
