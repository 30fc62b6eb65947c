package app.chart;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * A category row: its id, name and "#RRGGBB" colour. A variable category stands for a name that
 * the plug-in host fills in; it has no colour until it is inserted.
 */
public class Category {

    private long id;
    private String name;
    private String color;
    private boolean variable;

    public Category() {
    }

    public Category(String name, String color) {
        this.name = name;
        this.color = color;
    }

    public Category(String name, boolean variable) {
        this.name = name;
        this.variable = variable;
    }

    /**
     * Reads a row in RecordRepository.CategoryColumns order: 0 id, 1 name, 2 colour.
     */
    public void loadFromCursor(Cursor cursor) {
        id = cursor.getLong(0);
        name = cursor.getString(1);
        color = cursor.getString(2);
    }

    /**
     * The id goes in only for a row that already exists, and never as 0.
     */
    public ContentValues toContentValues(boolean exists) {
        ContentValues values = new ContentValues();
        if (exists && id != 0) {
            values.put(BaseColumns._ID, id);
        }
        values.put("category_name", name);
        values.put("category_color", color);
        return values;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public boolean isVariable() {
        return variable;
    }
}
