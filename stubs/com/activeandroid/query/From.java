// Stand-in for ActiveAndroid's From clause (the ORM library is not served): runs the DELETE with
// the where clause's values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private String where;
    private final List<Object> arguments = new ArrayList<>();

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments.clear();
        arguments.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        String sql = "DELETE FROM " + Cache.getTableName(type) + (where != null ? " WHERE " + where : "");
        Cache.openDatabase().execSQL(sql, arguments.toArray());
    }
}
