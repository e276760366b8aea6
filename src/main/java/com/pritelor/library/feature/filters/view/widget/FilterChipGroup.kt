/*
 * Builds a Material chip group whose chips report their checked state as one stream of (id,
 * checked) pairs. Each call to addChip inflates a chip through createChip, styles it from the
 * current theme and default font, attaches it, records it in chipList and feeds its checked
 * changes, tagged with the given id, into selectionSubject, which selectionOutput exposes.
 * checkedCount reads the same list, so it counts only chips added through addChip.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.schedule.LayoutRes
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.selbero.azimov.agenda.CustomFontManager
import filter.view.theme.Theme
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

open class FilterChipGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ChipGroup(context, attrs, defStyle) {

    var theme: Theme? = null
    protected val selectionSubject = BehaviorSubject.create<Pair<String, Boolean>>()

    private class CheckedPairMapper(private val id: String) : Function<Boolean, Pair<String, Boolean>> {
        override fun apply(checked: Boolean): Pair<String, Boolean> {
            return Pair(id, checked)
        }
    }

    val selectionOutput: Observable<Pair<String, Boolean>> = selectionSubject
    protected val chipList: MutableList<Chip> = mutableListOf()
    open val checkedCount: Int
        get() = chipList.count { it.isChecked }

    open fun addChip(id: String, name: String): Chip {
        val chip = createChip()
        chip.text = name
        // The theme is read only here, so it must be set before chips are added; chips added
        // earlier keep their colours.
        theme?.let { chip.setTextColor(it.chipTextColor()); chip.setChipBackgroundColor(it.chipBackgroundColor()); chip.setChipStrokeColor(it.chipStrokeColor()) }
        CustomFontManager.getInstance(context).applyDefaultFont(chip)
        addView(chip)
        chipList.add(chip)
        // RxBinding's checkedChanges emits the current checked state on subscription, so each new
        // chip pushes a pair at once; the subject replays only the latest pair to new subscribers.
        chip.checkedChanges().map(CheckedPairMapper(id)).subscribe(selectionSubject)
        return chip
    }

    /**
     * Inflated without attaching because addChip adds the view itself.
     */
    protected open fun createChip(): Chip = LayoutInflater.from(context).inflate(LayoutRes.filter_chip, this, false) as Chip

}
