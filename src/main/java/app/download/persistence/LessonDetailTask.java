/*
 * Runs one LessonDetail database job for LessonDetailDao, chosen by kind. With kind 0, argument is
 * taken as a LessonDetail and inserted through the DAO's upsert adapter inside a transaction. Any
 * other kind takes argument as a RoomSQLiteQuery and turns its first result row into a
 * LessonDetail. If kind and argument type don't match, the cast throws ClassCastException.
 */
package app.download.persistence;

import android.database.Cursor;

import com.garreno.persistence.model.html_lesson.LessonDetail;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.Unit;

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
                LessonDetailDao.getDatabase(owner).beginTransaction();
                try {
                    LessonDetailDao.getUpsertAdapter(owner).insert((LessonDetail) argument);
                    LessonDetailDao.getDatabase(owner).setTransactionSuccessful();
                } finally {
                    LessonDetailDao.getDatabase(owner).endTransaction();
                }
                // Unit.INSTANCE is what the Kotlin suspend caller receives from the write.
                return Unit.INSTANCE;
            default:
                {
                    RoomDatabase database = LessonDetailDao.getDatabase(owner);
                    RoomSQLiteQuery query = (RoomSQLiteQuery) argument;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    Object result;
                    try {
                        // The column lookup throws IllegalArgumentException if the query lacks an
                        // id or description column, before any row is read.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        // An empty result leaves result null, so a missing lesson comes back as
                        // null; a NULL id or description is carried into the LessonDetail as null.
                        boolean hasRow = cursor.moveToFirst();
                        String description = null;
                        result = null;
                        if (hasRow) {
                            Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                            if (!cursor.isNull(descriptionIndex)) {
                                description = cursor.getString(descriptionIndex);
                                result = description;
                            }
                            result = new LessonDetail(id, description);
                        }
                    } finally {
                        // The cursor is closed and the query is returned to Room's pool even on
                        // failure, so the query must not be used after call.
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
