package app.download.persistence;

import java.util.concurrent.Callable;

import common.VoidResult;
import sqlite.Statement;

final class DeleteAllLessonDetailsTask implements Callable<Object> {
    final LessonDetailDao owner;

    @Override
    public final Object call() {
        LessonDetailDao owner = this.owner;
        // The statement is taken before the transaction and handed back in finally after
        // endTransaction. It is returned even when the delete throws, and the delete rolls back
        // because the success mark is never set.
        Statement statement = LessonDetailDao.getDeleteAllStatement(owner).b();
        LessonDetailDao.getDatabase(owner).beginTransaction();
        try {
            statement.executeUpdateDelete();
            LessonDetailDao.getDatabase(owner).setTransactionSuccessful();
        } finally {
            LessonDetailDao.getDatabase(owner).endTransaction();
            LessonDetailDao.getDeleteAllStatement(owner).e(statement);
        }
        return VoidResult.INSTANCE;
    }

    DeleteAllLessonDetailsTask(LessonDetailDao owner) {
        this.owner = owner;
    }
}
