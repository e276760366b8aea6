/*
 * Defines the three lookups every typed settings class offers, each taking a key and a fallback
 * value, together with the immutable Result they return. A Result carries the key, a source label,
 * the value and whether that value really came from the source or is just the fallback.
 */
package app.settings;

public interface SettingSource<T> {

    Result<T> fromStore(String key, T value);

    Result<T> fromDatabase(String key, T value);

    Result<T> fromResources(String key, T value);

    /**
     * Immutable once built: all four fields are final and set only by the constructor.
     */
    class Result<T> {

        private final String key;
        private final T result;
        private final String source;
        /**
         * When false, the value holds the fallback passed by the caller rather than anything read
         * from the source.
         */
        private final boolean foundResult;

        public Result(String key, String source, T result, boolean foundResult) {
            this.key = key;
            this.source = source;
            this.result = result;
            this.foundResult = foundResult;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return result;
        }

        public String getSource() {
            return source;
        }

        public boolean isFound() {
            return foundResult;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "key='" + key + '\'' +
                    ", source='" + source + '\'' +
                    ", result=" + result +
                    ", foundResult=" + foundResult +
                    '}';
        }
    }
}
