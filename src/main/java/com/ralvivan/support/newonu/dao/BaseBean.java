package com.ralvivan.support.newonu.dao;

import com.j256.ormlite.field.DatabaseField;

/** A row of the ONU database: its generated id and whether it is the factory configuration. */
public abstract class BaseBean {
    public static final String IS_FACTORY = "IS_FACTORY";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = IS_FACTORY)
    protected boolean factoryConfig;

    public boolean isFactoryConfig() {
        return factoryConfig;
    }

    public void setFactoryConfig(boolean factoryConfig) {
        this.factoryConfig = factoryConfig;
    }
}
