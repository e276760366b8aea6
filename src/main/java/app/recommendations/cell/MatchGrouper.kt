package app.recommendations.cell

import app.recommendation.sync.ObjectTypeDto
import com.pritelor.library.feature.recommendations.screen.view.model.ImageRequest
import com.pritelor.library.feature.recommendations.screen.view.model.ItemViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory

/**
 * Utility class for matches grouping
 * @param factory the viewmodel factory
 * @param objectTypes the list of types to group
 */
class MatchGrouper internal constructor(private val factory: MatchViewModelFactory,
                                        private val objectTypes: List<ObjectTypeDto>,
                                        private val detailDisplayTypes : List<String>,
                                        private var compact: Boolean) {

    /**
     * Groups the matches
     * @param matches the matches to group
     * @return list of image requests to display
     */
    private fun groupMatches(matches: Collection<ItemViewModel>): List<ImageRequest> {
        // Insertion order is kept, so requests come out in the order they were filled.
        val viewModels = LinkedHashSet<ImageRequest>()
        var currentRequest = ImageRequest(compact)
        matches.forEach {
            var objectTypeMatch = false
            var detailsMatch = true

            // Items whose data object is null never match a type and are skipped.
            it.dataObject()?.let {
                objectTypeMatch = objectTypes.any { type -> type.code == it.typeCode }
            }

            // An empty detailDisplayTypes list applies no details filter.
            if(detailDisplayTypes.isNotEmpty()) {
                detailsMatch = it.dataObject()?.let { o -> detailDisplayTypes.contains(o.detailsDisplayType) } == true
            }

            if(objectTypeMatch && detailsMatch) {
                // When the current request is full, it is closed and the item starts a new
                // request.
                if (!currentRequest.tryAdd(it)) {
                    viewModels.add(currentRequest)
                    currentRequest = ImageRequest(compact)
                    currentRequest.tryAdd(it)
                }
            }
        }

        // The last request is kept only if it holds at least one item.
        if (currentRequest.count() > 0) {
            viewModels.add(currentRequest)
        }

        return viewModels.toList()
    }

    /**
     * Picks the matches and places the fillers where necessary
     */
    private fun pickMatches(matches: List<ItemViewModel>): List<ItemViewModel> {
        var currentStack = mutableListOf<ItemViewModel>()
        // This marks indices already placed, so each match joins only one group.
        var stack = BooleanArray(matches.size)

        val maxItems = ImageRequest(compact).maxItems()
        for (i in 0..matches.size - 1) {
            if (stack[i]) {
                continue
            }

            val match = matches[i]
            // Example: with maxItems 4 and span 1, three slots remain after the first match.
            var itemsLeft = maxItems - match.span()
            currentStack.add(match)
            stack[i] = true

            /** Pick first matches */
            for (j in i + 1..matches.size - 1) {
                if (itemsLeft <= 0)
                    break;

                val k = matches[j]
                // Later unplaced matches with the same groupId fill the remaining slots, in list
                // order.
                if (k.groupId() == match.groupId() && !stack[j]) {
                    currentStack.add(k)
                    stack[j] = true
                    itemsLeft -= k.span()
                }
            }

            /** Add fillers */
            while (itemsLeft > 0) {
                factory.nextFiller(match)?.apply {
                    currentStack.add(this)
                }

                itemsLeft -= match.span()
            }
        }

        // All groups are concatenated in order, each leader followed by its peers and fillers.
        return currentStack
    }

    /**
     * Groups the matches
     * @param matches the matches
     * @return allocated image requests
     */
    fun group(matches: List<ItemViewModel>): List<ImageRequest> {
        return groupMatches(pickMatches(matches))
    }

    /**
     * Updates the compact flag used for new image requests
     */
    fun setCompact(compact: Boolean) {
        // This affects only ImageRequests created afterwards.
        this.compact = compact
    }
}
