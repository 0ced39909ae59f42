package app.download.persistence;

import android.database.Cursor;

import com.garreno.persistence.model.html_lesson.LessonDetail;

import java.util.concurrent.Callable;

import common.VoidResult;
import db.Database;
import db.SqlQuery;
import dbutil.RangeChecks;

/**
 * Kind 0 writes argument as a LessonDetail through the upsert adapter. Any other kind runs
 * argument as a SqlQuery and maps the first row.
 */
final class LessonDetailTask implements Callable<Object> {
    public final int kind;
    final LessonDetailDao owner;
    final Object argument;

    @Override
    public final Object call() {
        int kind = this.kind;
        Object argument = this.argument;
        LessonDetailDao owner = this.owner;
        switch (kind) {
            case 0:
                // endTransaction runs in finally. If handle throws, setTransactionSuccessful is
                // skipped and the write is rolled back.
                LessonDetailDao.getDatabase(owner).beginTransaction();
                try {
                    LessonDetailDao.getUpsertAdapter(owner).handle((LessonDetail) argument);
                    LessonDetailDao.getDatabase(owner).setTransactionSuccessful();
                } finally {
                    LessonDetailDao.getDatabase(owner).endTransaction();
                }
                return VoidResult.INSTANCE;
            default:
                {
                    Database database = LessonDetailDao.getDatabase(owner);
                    SqlQuery query = (SqlQuery) argument;
                    // The cursor and query are both released in finally, even when a column lookup
                    // throws. The query must not be used after this task.
                    Cursor cursor = RangeChecks.query(database, query, false);
                    Object result;
                    try {
                        // This throws if the result lacks the id or description column.
                        int idIndex = RangeChecks.getColumnIndexOrThrow(cursor, "id");
                        int descriptionIndex = RangeChecks.getColumnIndexOrThrow(cursor, "description");
                        // Only the first row is read. An empty result returns null.
                        boolean hasRow = cursor.moveToFirst();
                        String description = null;
                        result = null;
                        if (hasRow) {
                            // A NULL id stays a null Integer rather than becoming 0.
                            Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                            if (!cursor.isNull(descriptionIndex)) {
                                description = cursor.getString(descriptionIndex);
                                result = description;
                            }
                            result = new LessonDetail(id, description);
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    return result;
                }
        }
    }

    public LessonDetailTask(LessonDetailDao owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }
}
