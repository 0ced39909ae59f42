/*
 * Moves the Room schema from version 11 to 12 by running SQL chosen by kind. The constructor fixes
 * kind at 0, so migrate creates the LessonDetail table whose id and description columns
 * LessonDetailTask reads.
 */
package app.download.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration11To12 extends Migration {
    public final int kind;

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        switch (this.kind) {
            case 0:
                database.execSQL("CREATE TABLE LessonDetail (id INTEGER, description TEXT, PRIMARY KEY(id))");
                return;
            case 1:
                // Without a DEFAULT, existing Downloads rows get NULL in the new column, while the
                // ADD COLUMN statements below that give DEFAULT 0 fill existing rows with 0.
                database.execSQL("ALTER TABLE Downloads ADD COLUMN lesson_next_lesson_id INT");
                return;
            case 2:
                database.execSQL("ALTER TABLE Downloads ADD COLUMN lesson_watermark INTEGER DEFAULT 0");
                return;
            case 3:
                database.execSQL("ALTER TABLE Downloads ADD COLUMN lesson_percent_seen INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE Downloads ADD COLUMN lesson_max_time_seconds INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE Downloads ADD COLUMN lesson_last_time_seconds INTEGER DEFAULT 0");
                return;
            case 4:
                database.execSQL("ALTER TABLE Downloads ADD COLUMN lesson_favorite INTEGER DEFAULT 0");
                return;
            default:
                database.execSQL("ALTER TABLE Downloads ADD COLUMN panda_key VARCHAR");
                return;
        }
    }

    public Migration11To12() {
        super(11, 12);
        this.kind = 0;
    }
}
