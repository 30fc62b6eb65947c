package app.tasker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects a table and where clauses with their arguments, then runs a query, update or delete.
 */
public class SelectionBuilder {

    private String table;
    private final List<String> clauses = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * A null or empty selection adds nothing, not even its arguments.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        clauses.add("(" + selection + ")");
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return this;
    }

    public SelectionBuilder add(String clause) {
        return where(clause);
    }

    /**
     * The clauses joined by AND, each in parentheses; empty when there are none.
     */
    public String build() {
        return TextUtils.join(" AND ", clauses);
    }

    private String[] buildArgs() {
        return args.toArray(new String[args.size()]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] projection, String orderBy, String limit) {
        return db.query(distinct, table, projection, build(), buildArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, build(), buildArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, build(), buildArgs());
    }
}
