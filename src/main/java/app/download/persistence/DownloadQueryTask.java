/*
 * Opens the query's cursor on the owning DAO's database and turns the rows into the result. The
 * cursor is closed whether the mapping returns or throws. The helpers find each column by name and
 * keep SQL NULL as Java null instead of a zero or false.
 */
package app.download.persistence;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.garreno.persistence.model.DownloadItem;
import com.garreno.persistence.model.attachments.AttachmentItem;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs one of DownloadDao's reads. Kind 3 counts, 7 reads Attachments, the others map every row to
 * a DownloadItem. The live reads (2, 3, 6, 9) run again on each change,
 * so only the one-shot reads release their query.
 */
final class DownloadQueryTask implements Callable<Object> {
    final DownloadDao owner;
    final RoomSQLiteQuery query;
    public final int kind;

    DownloadQueryTask(DownloadDao owner, RoomSQLiteQuery query, int kind) {
        this.owner = owner;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(DownloadDao.getDatabase(owner), query, false, null);
        try {
            if (kind == 3) {
                // With no row, or with NULL in the first column, the result is null, not 0. For
                // example, an empty result gives null.
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
            }
            ArrayList<Object> rows = new ArrayList<>();
            // The cursor starts before the first row, so each row is visited once. An empty result
            // gives an empty list, never null.
            while (cursor.moveToNext()) {
                rows.add(kind == 7 ? readAttachment(cursor) : readDownload(cursor));
            }
            return rows;
        } finally {
            cursor.close();
            // The release happens after the cursor is closed. It runs whether the read finished or
            // threw.
            if (kind != 2 && kind != 3 && kind != 6 && kind != 9) {
                query.release();
            }
        }
    }

    private static DownloadItem readDownload(Cursor c) {
        // The two nullable Long columns are checked with isNull before getLong, so a stored NULL
        // stays null instead of being read as a number.
        return new DownloadItem(integer(c, "id"), c.isNull(c.getColumnIndexOrThrow("download_ID")) ? null
                : c.getLong(c.getColumnIndexOrThrow("download_ID")), integer(c, "download_status"),
                text(c, "download_path"), c.isNull(c.getColumnIndexOrThrow("download_created_at")) ? null
                : c.getLong(c.getColumnIndexOrThrow("download_created_at")), text(c, "download_url"),
                integer(c, "product_id"), integer(c, "module_id"),
                integer(c, "lesson_id"), text(c, "lesson_name"), text(c, "lesson_type"), text(c, "lesson_thumb"),
                bool(c, "lesson_seen"), integer(c, "lesson_next_lesson_id"), bool(c, "lesson_watermark"),
                integer(c, "lesson_percent_seen"), integer(c, "lesson_max_time_seconds"),
                integer(c, "lesson_last_time_seconds"), bool(c, "lesson_favorite"), text(c, "panda_key"));
    }

    /**
     * Reads the five attachment columns by name. Any of them may be null.
     */
    private static AttachmentItem readAttachment(Cursor c) {
        return new AttachmentItem(integer(c, "id"), integer(c, "lesson_id"), text(c, "name"), text(c, "url"),
                text(c, "filePath"));
    }

    private static Integer integer(Cursor c, String column) {
        // This throws IllegalArgumentException when the query did not select the column, so every
        // mapped column has to be in the SELECT.
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getInt(index);
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getString(index);
    }

    private static Boolean bool(Cursor c, String column) {
        Integer value = integer(c, column);
        // Any nonzero value counts as true: 2 gives true, 0 gives false, and NULL gives null.
        return value == null ? null : value != 0;
    }
}
