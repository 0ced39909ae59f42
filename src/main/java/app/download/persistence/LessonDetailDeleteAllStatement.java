package app.download.persistence;

import db.Database;

/**
 * There is no WHERE clause, so every LessonDetail row is removed.
 */
final class LessonDetailDeleteAllStatement extends androidx.room.e_2 {
    LessonDetailDeleteAllStatement(Database database) {
        super(database);
    }

    @Override
    public final String d() {
        return "DELETE FROM LessonDetail";
    }
}
