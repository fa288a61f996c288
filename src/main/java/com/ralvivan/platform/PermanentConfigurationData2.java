/*
 * Holds one enum-valued configuration whose reads, writes, revisability check and refresh all go
 * to a conservation-mode store made once in the constructor; the wrapper adds no state or logic of
 * its own.
 */
package com.ralvivan.platform;

import java.io.IOException;

/** Configurations kept on the /data2 partition: the ordered properties file of the conservation mode. */
final class PermanentConfigurationData2 {

    /**
     * Private constructor: the outer class only serves as a namespace for the nested type.
     */
    private PermanentConfigurationData2() {
    }

    static final class ConfigurationAsEnumData2<T extends Enum<T>
            & PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue>
            extends PermanentConfiguration.ConfigurationAsEnum<T> {

        private final PermanentConfiguration.ConfigurationAsEnum<T> store;

        @SafeVarargs
        ConfigurationAsEnumData2(Integer configId, T defaultModel, T... candidates) {
            store = PermanentConfiguration.ConfigurationAsEnum.newConservationMode(configId, defaultModel, candidates);
        }

        @Override
        public T model() {
            return store.model();
        }

        @Override
        public void model(T value) throws IOException {
            // Any IOException from the store's write reaches the caller unchanged.
            store.model(value);
        }

        @Override
        public boolean modelRevisable() {
            return store.modelRevisable();
        }

        @Override
        public void refresh() {
            store.refresh();
        }
    }
}
