package app.download.persistence;

import android.os.CancellationSignal;

import com.garreno.persistence.model.html_lesson.LessonDetail;

import kotlin.coroutines.Continuation;

import db.Database;
import db.EntityAdapter;
import db.SqlQuery;

/**
 * Data access for LessonDetail: a read by id, an upsert and a delete of all rows.
 */
public final class LessonDetailDao {
    private final Database database;
    private final EntityAdapter upsertAdapter;
    private final androidx.room.e_2 deleteAllStatement;

    public LessonDetailDao(Database database) {
        this.database = database;
        // This is the same InsertAdapter class DownloadDao uses, but with 2 here instead of 1.
        upsertAdapter = new InsertAdapter(this, database, 2);
        new LessonDetailWriteAdapter(database, 0);
        new LessonDetailWriteAdapter(database, 1);
        deleteAllStatement = new LessonDetailDeleteAllStatement(database);
    }

    public final Object getLessonById(int id, Continuation continuation) {
        // LIMIT 1 stops after the first match. A missing id yields null.
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM LessonDetail WHERE id = ? LIMIT 1");
        query.bindLong(1, id);
        CancellationSignal signal = new CancellationSignal();
        // Kind 1 runs the query path of LessonDetailTask, and any kind other than 0 reads.
        LessonDetailTask task = new LessonDetailTask(this, query, 1);
        return androidx.room.a_2.a(database, signal, task, continuation);
    }

    static Database getDatabase(LessonDetailDao dao) {
        return dao.database;
    }

    static EntityAdapter getUpsertAdapter(LessonDetailDao dao) {
        return dao.upsertAdapter;
    }

    static androidx.room.e_2 getDeleteAllStatement(LessonDetailDao dao) {
        return dao.deleteAllStatement;
    }

    public final Object deleteAll(Continuation continuation) {
        DeleteAllLessonDetailsTask task = new DeleteAllLessonDetailsTask(this);
        return androidx.room.a_2.b(database, task, continuation);
    }

    public final Object upsert(LessonDetail lessonDetail, Continuation continuation) {
        // Kind 0 is the transactional write path of LessonDetailTask.
        LessonDetailTask task = new LessonDetailTask(this, lessonDetail, 0);
        return androidx.room.a_2.b(database, task, continuation);
    }
}
