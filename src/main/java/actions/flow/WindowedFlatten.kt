package actions.flow

import java.util.ArrayDeque
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

// Groups consecutive lists into windows of the given size and emits each window flattened;
// a last, incomplete window is emitted when the source completes.
class WindowedFlatten<T>(
    private val source: Flow<List<T>>,
    private val size: Int
) : Flow<List<T>> {
    override suspend fun collect(downstream: FlowCollector<List<T>>) {

        // Checked on each collect, so an invalid size fails at collection, not construction.
        require(size > 0) { "Window size must be greater than 0" }
        val window = ArrayDeque<List<T>>(size)

        source.collect { list ->
            window.add(list)
            if (window.size == size) {
                downstream.emit(window.toList().flatten())
                window.clear()
            }
        }

        // With size 2, [1],[2],[3] emits [1,2] then [3]; an empty source emits nothing.
        if (window.size > 0) {
            downstream.emit(window.toList().flatten())
            window.clear()
        }
    }
}
