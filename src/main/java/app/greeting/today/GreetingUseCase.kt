/*
 * Builds a hot stream of greetings from the current time period, the signed-in account and
 * per-period image lists. timePeriod buckets each time tick, imageAssets turns image source states
 * into a period-to-list map, and userState holds the latest account snapshot. getGreeting combines
 * all three, refreshing userState and registering on MainThreadBus when collection starts and
 * unregistering when it ends. In between, the event handlers copy userManager.state into
 * userState, which re-emits the greeting.
 */
package app.greeting.today

import com.pritelor.core.user.UserAccount2
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.today.data.ImageAsset
import com.pritelor.library.feature.today.data.TodayImageSource
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

open class GreetingUseCase(
  private val userManager: UserManager,
  private val semantics: TodaySemantics,
  private val imageStore: TodayImageSource,
  private val currentTimeFlow: CurrentTimeFlow,
) {

  /**
   * Seeded at construction, then overwritten by getGreeting's onStart and by each event handler;
   * as a StateFlow it only emits when the new account is not equal to the held one.
   */
  protected val userState = MutableStateFlow<UserAccount2?>(userManager.state)
  private val currentImageAssets = MutableStateFlow<List<ImageAsset>?>(null)

  /**
   * Returns a flow of the current time period. The [TimePeriod] value will be emitted as follows:
   *  - TimePeriod.Morning: 5:00am - 12:00pm
   *  - TimePeriod.Afternoon: 12:00pm - 6:00pm
   *  - TimePeriod.Evening: 6:00pm - 5:00am
   */
  protected open fun timePeriod(): Flow<TimePeriod> {
    // distinctUntilChanged collapses repeated ticks in one bucket, so downstream sees only changes
    // of period.
    return currentTimeFlow
      .currentTime()
      .mapNotNull { time ->
        when {
          // Each bound is the same tick with only its hour changed, so 11:59 is Morning and 12:00
          // is Afternoon.
          time >= time.withHour(5) && time < time.withHour(12) ->
            TimePeriod.Morning
          time >= time.withHour(12) && time < time.withHour(18) ->
            TimePeriod.Afternoon
          // Times after 18:00 or before 5:00 both fall here; for example, 04:30 matches the second
          // clause and is Evening.
          time >= time.withHour(18) || time < time.withHour(5) ->
            TimePeriod.Evening
          else -> null
        }
      }
      .distinctUntilChanged()
  }

  /**
   * Returns a [Map] of the [ImageAsset]s for each [TimePeriod], starting with an empty map
   */
  protected open fun imageAssets(): Flow<Map<TimePeriod, List<ImageAsset>>> {
    // The leading empty map lets combine in getGreeting emit before images load, and in that case
    // the greeting's assets are null.
    return imageStore
      .get()
      .map { sourceState ->
        val data =
          when (sourceState) {
            is TodayImageSource.ImageState.Failure -> null
            is TodayImageSource.ImageState.Success -> sourceState.data
            is TodayImageSource.ImageState.NotModified -> sourceState.data
          }

        // A Failure state becomes null here, and filterNotNull drops it, so the last successful
        // map stays in effect downstream.
        if (data == null) {
          null
        } else {
          val all = data.all.orEmpty()

          // Fall back to the full list when a period's list is missing or empty
          val morning = data.morning?.takeIf { it.isNotEmpty() } ?: all
          val afternoon =
            data
              .afternoon
              ?.takeIf { it.isNotEmpty() } ?: all

          val evening =
            data
              .evening
              ?.takeIf { it.isNotEmpty() } ?: all

          mapOf(
            TimePeriod.Morning to morning,
            TimePeriod.Afternoon to afternoon,
            TimePeriod.Evening to evening,
          )
        }
      }
      .filterNotNull()
      .distinctUntilChanged()
      .onStart { emit(emptyMap()) }
  }

  protected open fun formatGreeting(timePeriod: TimePeriod, profile: UserAccount2?): String {
    val userName = profile?.profile?.firstName

    val greetingFormat =
      if (userName.isNullOrEmpty()) {
      // A null or empty first name selects the greeting variants without a name.
      when (timePeriod) {
        TimePeriod.Morning -> semantics.morningGreeting()
        TimePeriod.Afternoon -> semantics.afternoonGreeting()
        TimePeriod.Evening -> semantics.eveningGreeting()
      }
    } else {
      // The named variants contain the {:user.name:} placeholder, which is replaced with the first
      // name.
      when (timePeriod) {
        TimePeriod.Morning -> semantics.morningGreetingName()
        TimePeriod.Afternoon -> semantics.afternoonGreetingName()
        TimePeriod.Evening -> semantics.eveningGreetingName()
      }.replace("{:user.name:}", userName)
    }

    return greetingFormat
  }

  /**
   * Emits a [Greeting] object which contains all information relevant to the current value.
   *
   * **NOTE** this flow is hot and will never complete on its own. Make sure to use functional
   * operators to control the flow execution such as `take()` or `takeWhile()`
   */
  open fun getGreeting(): Flow<Greeting> {
    // combine emits only after every source has emitted once; userState and imageAssets emit at
    // once, so the first greeting waits on the first time period.
    return combine(
      timePeriod(),
      userState,
      imageAssets()
    ) { period: TimePeriod, profile: UserAccount2?, images: Map<TimePeriod, List<ImageAsset>> ->
      Greeting(
        timePeriod = period,
        text = formatGreeting(period, profile),
        assets = images[period],
      )
    }.onStart {
      // Re-reads the account before registering, so changes made while nothing was collecting are
      // picked up.
      userState.value = userManager.state
      withContext(Dispatchers.Main) {
        MainThreadBus.register(this@GreetingUseCase)
      }
    }.onCompletion {
      // NonCancellable lets the unregister run even when collection ended through cancellation, so
      // the bus does not keep this instance registered.
      withContext(NonCancellable + Dispatchers.Main) {
        MainThreadBus.unregister(this@GreetingUseCase)
      }
    }
  }

  @com.squareup.otto.Subscribe
  fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
    // Each handler ignores its event's contents and re-reads userManager.state.
    userState.value = userManager.state
  }

  @com.squareup.otto.Subscribe
  fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
    userState.value = userManager.state
  }

  @com.squareup.otto.Subscribe
  fun onAttendeeProfileUpdated(event: AttendeeApi.ProfileChangedEvent) {
    userState.value = userManager.state
  }
}
