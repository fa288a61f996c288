package com.ralvivan.support.newonu.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/** The ONU database's access to one table. */
public class BaseDao<T extends BaseBean> {
    private final Dao<T, Integer> dao;

    public BaseDao(OnuDbHelper helper, Class<T> clazz) {
        try {
            dao = helper.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<T> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    public List<T> queryForEq(String column, Object value) throws SQLException {
        return dao.queryForEq(column, value);
    }

    /** Inserts a new row, or updates the row with the bean's id. */
    public void save(T bean) throws SQLException {
        dao.createOrUpdate(bean);
    }

    public void delete(T bean) throws SQLException {
        dao.delete(bean);
    }
}
