/*
 * Provides the SQL and the placeholder bindings for Room's delete-or-update adapter on the
 * Downloads table. COLUMNS, bindDownload and bindValue are also used by InsertAdapter, so inserts
 * and updates write the fields in the same order.
 */
package app.download.persistence;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garreno.persistence.model.DownloadItem;

/**
 * Kind 0 deletes a Downloads row by id, any other kind updates every column of it.
 */
final class DownloadWriteAdapter extends EntityDeletionOrUpdateAdapter {
    /**
     * This order must match the values array in bindDownload, because placeholders are bound by
     * position, not by name.
     */
    static final String COLUMNS = "`id`,`download_ID`,`download_status`,`download_path`,`download_created_at`,"
            + "`download_url`,`product_id`,`module_id`,`lesson_id`,`lesson_name`,`lesson_type`,`lesson_thumb`,`lesson_seen`,"
            + "`lesson_next_lesson_id`,`lesson_watermark`,`lesson_percent_seen`,`lesson_max_time_seconds`,"
            + "`lesson_last_time_seconds`,`lesson_favorite`,`panda_key`";
    public final int kind;

    DownloadWriteAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        if (kind == 0) {
            return "DELETE FROM `Downloads` WHERE `id` = ?";
        }
        // The replace adds " = ?" after every name except the last. For example, "`a`,`b`" becomes
        // "`a` = ?,`b`", and the appended " = ?" completes it. That gives 20 SET placeholders,
        // with the WHERE id as the 21st. OR ABORT makes a constraint conflict fail the statement.
        return "UPDATE OR ABORT `Downloads` SET " + COLUMNS.replace("`,", "` = ?,") + " = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        DownloadItem item = (DownloadItem) entity;
        if (kind == 0) {
            // The delete has one placeholder, so only the id is bound.
            bindValue(statement, 1, item.getId());
            return;
        }
        bindDownload(statement, item);
        // Placeholder 21 is the WHERE id.
        bindValue(statement, 21, item.getId());
    }

    /** Binds the 20 columns of Downloads, in COLUMNS order. */
    static void bindDownload(SupportSQLiteStatement statement, DownloadItem item) {
        Object[] values = {item.getId(), item.getDownload_ID(), item.getDownload_status(), item.getDownload_path(),
                item.getDownload_created_at(), item.getDownload_url(), item.getProduct_id(), item.getModule_id(), item.getLesson_id(), item.getLesson_name(),
                item.getLesson_type(), item.getLesson_thumb(), item.getLesson_seen(), item.getLesson_next_lesson_id(),
                item.getLesson_watermark(), item.getLesson_percent_seen(), item.getLesson_max_time_seconds(),
                item.getLesson_last_time_seconds(), item.getLesson_favorite(), item.getPanda_key()};
        for (int i = 0; i < values.length; i++) {
            // SQLite placeholders start at 1. values[0], the id, goes to 1, and panda_key goes to
            // 20.
            bindValue(statement, i + 1, values[i]);
        }
    }

    /** NULL, a number (a Boolean as 0 or 1) or text. */
    static void bindValue(SupportSQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            // SQLite has no boolean type, so a Boolean is stored as 1 or 0.
            statement.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Number) {
            // longValue drops any fraction, so a Double of 2.7 would bind as 2.
            statement.bindLong(index, ((Number) value).longValue());
        } else {
            // Anything that is not a number is stored as its toString text.
            statement.bindString(index, value.toString());
        }
    }
}
