/*
 * Stores and fetches single LessonDetail rows through Room coroutines. The lookup passes a bound
 * query to a LessonDetailTask with kind 1, whose read branch maps the first row or yields null.
 * Upsert passes the entity with kind 0, which inserts it through upsertAdapter inside a
 * transaction. deleteAll runs DeleteAllLessonDetailsTask against the shared delete statement, and
 * the static getters are how those task classes reach this DAO's private state.
 */
package app.download.persistence;

import android.os.CancellationSignal;

import com.garreno.persistence.model.html_lesson.LessonDetail;

import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

public final class LessonDetailDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter upsertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public LessonDetailDao(RoomDatabase database) {
        this.database = database;
        upsertAdapter = new InsertAdapter(this, database, 2);
        new LessonDetailWriteAdapter(database, 0);
        new LessonDetailWriteAdapter(database, 1);
        deleteAllStatement = new LessonDetailDeleteAllStatement(database);
    }

    public final Object getLessonById(int id, Continuation continuation) {
        // LIMIT 1 fits the task's read branch, which looks only at the first row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM LessonDetail WHERE id = ? LIMIT 1", 1);
        query.bindLong(1, id);
        CancellationSignal signal = new CancellationSignal();
        LessonDetailTask task = new LessonDetailTask(this, query, 1);
        return CoroutinesRoom.execute(database, false, signal, task, continuation);
    }

    static RoomDatabase getDatabase(LessonDetailDao dao) {
        return dao.database;
    }

    static EntityInsertionAdapter getUpsertAdapter(LessonDetailDao dao) {
        return dao.upsertAdapter;
    }

    static SharedSQLiteStatement getDeleteAllStatement(LessonDetailDao dao) {
        return dao.deleteAllStatement;
    }

    public final Object deleteAll(Continuation continuation) {
        DeleteAllLessonDetailsTask task = new DeleteAllLessonDetailsTask(this);
        // Passing true runs the delete on Room's transaction executor, and the task also opens its
        // own transaction around the statement.
        return CoroutinesRoom.execute(database, true, task, continuation);
    }

    public final Object upsert(LessonDetail lessonDetail, Continuation continuation) {
        LessonDetailTask task = new LessonDetailTask(this, lessonDetail, 0);
        return CoroutinesRoom.execute(database, true, task, continuation);
    }
}
