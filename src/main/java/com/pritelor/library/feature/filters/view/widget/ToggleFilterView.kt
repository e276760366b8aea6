/*
 * Shows a filter as a row of chips and reports the checked ids. setupFilter must run first: it
 * builds one chip per FilterTreeItem in the config, keyed by id in chips, and subscribes to the
 * chip group's selection output. That subscription is the only thing that changes selected, the
 * header count and selectionOutput. bindFilterItem sets only the chips' checked state.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.filter.FilterTreeItem
import app.filter.strings.FilterStrings
import com.google.android.material.chip.Chip
import filter.view.FilterView
import filter.view.theme.Theme
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Filter of several categories: a chip per category under an expandable header. The selection is
 * the list of checked category ids.
 */
open class ToggleFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ExpandableView(context, attrs, 0, null), FilterView {

    protected val chipGroup = FilterChipGroup(context)
    protected val chips = LinkedHashMap<String, Chip>()
    /**
     * Keeps the checked ids in the order they were checked, so the emitted list follows that
     * order.
     */
    protected val selected = LinkedHashSet<String>()
    /**
     * Replays the latest list to new subscribers and holds nothing until the first change.
     */
    protected val selectionSubject = BehaviorSubject.create<Any>()

    override val view: View
        get() = this

    override val selectionOutput: Observable<Any>
        get() = selectionSubject

    override fun setupFilter(name: String, semantics: FilterStrings, theme: Theme, config: Any, selection: Any?) {
        // Any config that is not a List is ignored, and the view stays empty.
        if (config !is List<*>) return
        this.semantics = semantics
        titleText.text = name
        chipGroup.theme = theme
        config.filterIsInstance<FilterTreeItem>().forEach { chips[it.id] = chipGroup.addChip(it.id, it.name) }
        addContent(chipGroup)
        chipGroup.selectionOutput.subscribe { (id, checked) ->
            if (checked) selected.add(id) else selected.remove(id)
            count = selected.size
            selectionSubject.onNext(selected.toList())
        }
        selection?.let { bindFilterItem(it) }
    }

    override fun bindFilterItem(data: Any) {
        // Non-list data is ignored. Each chip is checked exactly when its id is in the list, so
        // ids without a chip have no effect.
        val ids = data as? List<*> ?: return
        chips.forEach { (id, chip) -> chip.isChecked = id in ids }
    }
}
