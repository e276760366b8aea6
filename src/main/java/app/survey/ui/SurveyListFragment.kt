/*
 * Shows the event's survey list or, when a survey id is in the arguments, that survey's questions,
 * once the attendee is fully logged in. Picking a survey replaces this fragment in its container
 * with a new instance that carries the id, and puts it on the back stack. In question mode each
 * answer a row emits updates the adapter's row list and is sent to the presenter on the io
 * scheduler; the submit button sends the whole row list. Every subscription goes into one
 * CompositeDisposable, cleared when the view is destroyed.
 */
package app.survey.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.component.shortcut.AppInfoProvider
import app.extensions.getAppComponent2
import app.extensions.productInstance
import app.resources.ids.SurveyStrings
import app.resources.ids.SurveysComponent
import app.resources.ids.SurveysFeature
import app.survey.R
import app.survey.data.LinkedObject
import app.survey.data.answer.AnswerResult
import app.survey.data.survey.Survey
import app.survey.holder.SurveyChoiceHolder
import app.survey.holder.SurveyTextHolder
import app.survey.holder.SurveyTitleHolder
import app.survey.model.ChoiceQuestion
import app.survey.model.SurveyElement
import app.survey.model.SurveyTitle
import app.survey.model.TextQuestion
import app.survey.service.presenter.SurveyPresenter
import com.pritelor.library.feature.surveys.view.error.SurveyPresentationException
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The surveys of the event; with a survey id in its arguments, that survey's questions. Each answer
 * is stored as it is given; submit sends them, unless a required question is unanswered. Answers
 * that fail to send stay stored for the next submit.
 */
class SurveyListFragment : Fragment() {

    /**
     * Lazy, so the presenter is created once per fragment instance, on first use after login.
     */
    private val presenter: SurveyPresenter by lazy { productInstance.getAppComponent2(SurveysComponent::class).createSurveyPresenter() }
    private val strings: SurveyStrings by lazy { productInstance.getProvider(SurveysFeature::class.java).surveyEntry() }
    /**
     * Every stored answer and submit is linked to the event by its code, or by an empty code when
     * none is set.
     */
    private val linkedObjects by lazy {
        listOf(LinkedObject("event", productInstance.getAppComponent2(AppInfoProvider::class).createAppInfo().eventCode.orEmpty()))
    }
    /**
     * Holds the load, submit and per-row answer subscriptions. clear in onDestroyView disposes
     * them but leaves the container usable if the view is created again.
     */
    private val subscriptions = CompositeDisposable()
    private lateinit var list: RecyclerView
    private lateinit var message: TextView
    private lateinit var submit: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_survey_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.recycler_view)
        message = view.findViewById(R.id.empty_title)
        submit = view.findViewById(R.id.action)
        list.layoutManager = LinearLayoutManager(context)
        // When the attendee is not fully logged in, the button starts login instead and no survey
        // is loaded.
        if (!AttendeeApi.getInstance().isFullyLoggedIn()) {
            showMessage("${strings.loginTitle}\n${strings.loginSubtitle}")
            submit.text = strings.loginCallToAction
            submit.visibility = View.VISIBLE
            submit.setOnClickListener { AttendeeApi.getInstance().login(activity, null) }
            return
        }
        // Null in list mode; survey ids are non-null, so no survey matches and the list or the
        // empty message is shown.
        val surveyId = arguments?.getString(KEY_SURVEY_ID)
        // Only the first emitted list is used. The third callback runs when the stream completes
        // without one and shows the empty message; an error shows the error text.
        subscriptions.add(presenter.loadSurveys().firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ surveys ->
                val survey = surveys.firstOrNull { it.id == surveyId }
                when {
                    // A survey id missing from the loaded list falls through to the empty message
                    // or the full list.
                    survey != null -> showSurvey(survey)
                    surveys.isEmpty() -> showMessage("${strings.emptyTitle}\n${strings.emptySubtitle}")
                    else -> list.adapter = SurveysAdapter(surveys)
                }
            }, { showMessage("${strings.errorTitle}\n${strings.errorSubtitle}") },
                { showMessage("${strings.emptyTitle}\n${strings.emptySubtitle}") }))
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    /**
     * Hides the list and shows the text; callers join a title and subtitle with a newline.
     */
    private fun showMessage(text: String) {
        list.visibility = View.GONE
        message.text = text
        message.visibility = View.VISIBLE
    }

    private fun openSurvey(survey: Survey) {
        // A new instance carrying the id is used rather than changing this one, so going back
        // returns to the list.
        val fragment = SurveyListFragment().apply { arguments = Bundle().apply { putString(KEY_SURVEY_ID, survey.id) } }
        // The parent view's id is used as the container, so this fragment's view must sit directly
        // in the container that holds it.
        parentFragmentManager.beginTransaction().replace((requireView().parent as View).id, fragment).addToBackStack(null).commit()
    }

    private fun showSurvey(survey: Survey) {
        // Only the first result is used; its Boolean tells whether the survey was submitted
        // before.
        subscriptions.add(presenter.loadSurvey(survey, linkedObjects).firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (rows, submitted) ->
                val adapter = QuestionsAdapter(survey.id, rows.toMutableList())
                list.adapter = adapter
                submit.visibility = View.VISIBLE
                showSubmitted(submitted)
                // adapter.rows is read at click time, so answers given since loading are included.
                submit.setOnClickListener { submit(survey.id, adapter.rows) }
            })
    }

    private fun showSubmitted(submitted: Boolean) {
        // The button stays visible after a submit, showing the submitted title, and tapping it
        // sends the survey again.
        submit.text = if (submitted) strings.submittedTitle else strings.submitButtonTitle
    }

    private fun submit(surveyId: String, rows: List<SurveyElement>) {
        // lastElement waits for the final result of the submit stream before updating the screen.
        subscriptions.add(presenter.submit(surveyId, linkedObjects, rows)
            .lastElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                when {
                    // Any other result is taken as an Error. A SurveyPresentationException reason
                    // means the required check failed; any other reason means the send failed.
                    result is AnswerResult.Success -> showSubmitted(true)
                    (result as AnswerResult.Error).reason is SurveyPresentationException ->
                        Toast.makeText(context, R.string.surveys_required_question_message, Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(context, R.string.surveys_send_failed_message, Toast.LENGTH_LONG).show()
                }
            })
    }

    private inner class SurveysAdapter(private val surveys: List<Survey>) : RecyclerView.Adapter<SurveyTitleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SurveyTitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.survey_title_item, parent, false))

        override fun onBindViewHolder(holder: SurveyTitleHolder, position: Int) {
            holder.bindTitle(SurveyTitle(surveys[position].id, surveys[position].title))
            // The click uses the position captured at bind time, which stays valid because this
            // list never changes.
            holder.itemView.setOnClickListener { openSurvey(surveys[position]) }
        }

        override fun getItemCount() = surveys.size
    }

    private inner class QuestionsAdapter(private val surveyId: String, val rows: MutableList<SurveyElement>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Maps each holder to its current answer subscription so that a rebind can drop the old
         * one.
         */
        private val bound = HashMap<RecyclerView.ViewHolder, Disposable>()

        /**
         * View types: 1 for text, 2 for choice, 0 for the title or any other row.
         */
        override fun getItemViewType(position: Int) = when (rows[position]) {
            is TextQuestion -> 1
            is ChoiceQuestion -> 2
            else -> 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> SurveyTextHolder(inflater.inflate(R.layout.survey_text_item, parent, false))
                2 -> SurveyChoiceHolder(inflater.inflate(R.layout.survey_choice_item, parent, false))
                else -> SurveyTitleHolder(inflater.inflate(R.layout.survey_title_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // Title rows emit no answers, so they return before any subscription is made.
            val answers = when (holder) {
                is SurveyTextHolder -> holder.bind(row as TextQuestion)
                is SurveyChoiceHolder -> holder.bind(row as ChoiceQuestion)
                else -> { (holder as SurveyTitleHolder).bindTitle(row as SurveyTitle); return }
            }
            val answering = answers
                .doOnNext { answer ->
                    val index = rows.indexOfFirst { it.id == answer.surveyItemId }
                    rows[index] = when (val question = rows[index]) {
                        is TextQuestion -> question.copy(answer = question.answer.copy(value = answer.value.toString()))
                        is ChoiceQuestion -> question.copy(answer = question.answer.copy(value = answer.value.toString()))
                        else -> question
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { answer -> presenter.answer(surveyId, linkedObjects, answer).toObservable() }
                .subscribe()
            // put returns the holder's previous subscription, and CompositeDisposable.remove
            // disposes it, so a recycled holder stops sending answers for its old row.
            bound.put(holder, answering)?.let { subscriptions.remove(it) }
            subscriptions.add(answering)
        }

        override fun getItemCount() = rows.size
    }

    companion object {
        /**
         * Argument key under which openSurvey passes the survey id to the new instance.
         */
        private const val KEY_SURVEY_ID = "SurveyListFragment.surveyId"
    }
}
