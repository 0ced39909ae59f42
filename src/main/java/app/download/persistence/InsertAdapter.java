/*
 * Gives Room's insertion adapter the SQL and bindings for one of two tables. The Downloads case
 * uses DownloadWriteAdapter's column list and binder, so it stays in step with updates of the same
 * table.
 */
package app.download.persistence;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garreno.persistence.model.DownloadItem;
import com.garreno.persistence.model.html_lesson.LessonDetail;

/**
 * Insert-or-replace of one row. Kind 1 writes a DownloadItem into Downloads, kind 2 a LessonDetail
 * into LessonDetail; the owner is the DAO that made it.
 */
final class InsertAdapter extends EntityInsertionAdapter {
    public final int kind;
    final Object owner;

    InsertAdapter(Object owner, RoomDatabase database, int kind) {
        super(database);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        if (kind == 1) {
            // There are 20 placeholders, one per name in COLUMNS. OR REPLACE deletes any existing
            // row that conflicts on a unique or primary key and writes this one in its place.
            return "INSERT OR REPLACE INTO `Downloads` (" + DownloadWriteAdapter.COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        // Every kind other than 1 falls to the LessonDetail insert.
        return "INSERT OR REPLACE INTO `LessonDetail` (`id`,`description`) VALUES (?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        if (kind == 1) {
            DownloadWriteAdapter.bindDownload(statement, (DownloadItem) entity);
            return;
        }
        LessonDetail lessonDetail = (LessonDetail) entity;
        // The placeholders follow the column list: 1 is the id and 2 is the description.
        DownloadWriteAdapter.bindValue(statement, 1, lessonDetail.getId());
        DownloadWriteAdapter.bindValue(statement, 2, lessonDetail.getDescription());
    }
}
