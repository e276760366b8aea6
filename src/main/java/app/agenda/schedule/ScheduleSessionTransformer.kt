package app.agenda.schedule

import app.agenda.data.DataRepository
import app.schedule.entity.CategoryItem
import io.reactivex.Flowable

open class ScheduleSessionTransformer(protected open val repo: DataRepository) : SessionTransformerBase() {
    /**
     * Supplies the repository's categories as the session source for the base class.
     */
    override fun fetchSessions(): Flowable<List<CategoryItem>> {
        return repo.getAllCategories()
    }
}
