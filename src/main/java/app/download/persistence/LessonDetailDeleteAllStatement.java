/*
 * Supplies the reusable shared statement that deletes every LessonDetail row;
 * DeleteAllLessonDetailsTask acquires it, runs it and releases it.
 */
package app.download.persistence;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LessonDetailDeleteAllStatement extends SharedSQLiteStatement {
    LessonDetailDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM LessonDetail";
    }
}
