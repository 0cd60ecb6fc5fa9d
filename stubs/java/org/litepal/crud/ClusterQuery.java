// Stand-in for LitePal (org.litepal, old DataSupport API), not served: where/order/limit then find.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    String[] conditions = new String[0];
    String order;
    String limit;

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, order, limit);
    }
}
