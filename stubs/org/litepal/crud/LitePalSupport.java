// Small working replacement for LitePal's model base class: rows saved and updated through
// org.litepal.LitePal's tables.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    public boolean save() {
        return LitePal.table(getClass()).insert(getClass().getSimpleName(), null, LitePal.values(this, false)) != -1;
    }

    /** Writes only the fields that were set to every row that matches the conditions. */
    public int updateAll(String... conditions) {
        return LitePal.table(getClass()).update(getClass().getSimpleName(), LitePal.values(this, true),
                LitePal.selection(conditions), LitePal.arguments(conditions));
    }
}
