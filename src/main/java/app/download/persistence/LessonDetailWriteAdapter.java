/*
 * Binds LessonDetail fields to one of two statements chosen by kind. Kind 0 deletes the row with a
 * given id, and any other kind rewrites the id and description of the row matched by its current
 * id. Room's EntityDeletionOrUpdateAdapter compiles createQuery once and calls bind for each
 * entity.
 */
package app.download.persistence;

import com.garreno.persistence.model.html_lesson.LessonDetail;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class LessonDetailWriteAdapter extends EntityDeletionOrUpdateAdapter {
    public final int kind;

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Both branches only cast and pass on to the typed overload, which does the binding for
        // each kind.
        switch (this.kind) {
            case 0:
                bind(statement, (LessonDetail) entity);
                return;
            default:
                bind(statement, (LessonDetail) entity);
                return;
        }
    }

    public final void bind(SupportSQLiteStatement statement, LessonDetail lessonDetail) {
        switch (this.kind) {
            case 0:
                if (lessonDetail.getId() == null) {
                    statement.bindNull(1);
                    return;
                } else {
                    statement.bindLong(1, lessonDetail.getId().intValue());
                    return;
                }
            default:
                // Example: LessonDetail(7, "Intro") binds 7, "Intro" and 7 to the three
                // placeholders. With a null id, both id slots get NULL, and because id = NULL
                // matches nothing in SQL, the update changes no row.
                if (lessonDetail.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, lessonDetail.getId().intValue());
                }
                if (lessonDetail.getDescription() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, lessonDetail.getDescription());
                }
                if (lessonDetail.getId() == null) {
                    statement.bindNull(3);
                    return;
                } else {
                    statement.bindLong(3, lessonDetail.getId().intValue());
                    return;
                }
        }
    }

    public LessonDetailWriteAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM `LessonDetail` WHERE `id` = ?";
            default:
                return "UPDATE OR ABORT `LessonDetail` SET `id` = ?,`description` = ? WHERE `id` = ?";
        }
    }
}
