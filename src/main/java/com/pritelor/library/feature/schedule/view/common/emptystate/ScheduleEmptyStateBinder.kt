/*
 * Fills one EmptyView with several numbered slots, each set up by its own EmptyView.Builder pass
 * that ends in build(). For MY_AGENDA it fills slot 0 with the empty agenda texts and slot 2 with
 * the login-required texts plus a button. Any other type, null included, gets slot 0 with the
 * no-content texts. Slot -1 gets the error texts in every case, and every icon is tinted with the
 * theme's weekHeaderColor.
 */
package com.pritelor.library.feature.schedule.view.common.emptystate

import app.analytics.AnalyticsTrackUseCase
import app.core.feature.agenda.schedule.ScheduleIcons
import app.schedule.config.ScheduleConfig
import app.schedule.model2.AgendaType
import app.core.feature.agenda.schedule.events.AgendaOpenedEvent
import e.c.n.a.g.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.selbero.azimov.model.ThemeUtils
import com.selbero.azimov.view.emptyview.EmptyView

open class ScheduleEmptyStateBinder(
    protected val theme: ScheduleTheme,
    protected val semantics: ScheduleSemantics,
    private val config: ScheduleConfig,
    protected val analyticsTrackUseCase: AnalyticsTrackUseCase,
) : EmptyStateBinder {

    /**
     * The parameter name differs from the interface's onRetry, but the null default is inherited,
     * so callers going through EmptyStateBinder may leave it out.
     */
    override fun buildEmptyView(
        agendaType: AgendaType?,
        emptyView: EmptyView,
        onCustomRetry: (() -> Unit)?,
    ) {
        if (agendaType == AgendaType.AgendaTypeValue.MY_AGENDA) {
            // DrawableBuilder.build may return null. The ?.apply then skips the tint, and setIcon
            // receives null.
            val icon = ThemeUtils.DrawableBuilder.fromResource(ScheduleIcons.emptyAgenda).build()?.apply {
                setTint(theme.weekHeaderColor)
            }
            EmptyView.Builder
                .forView(emptyView)
                .apply {
                    setSlot(0)
                    setTitle(semantics.agendaEmptyTitle)
                    setMessage(semantics.agendaEmptySubtitle)
                    setIcon(icon)
                    build()
                }

            val viewMySessionsIcon = ThemeUtils.DrawableBuilder.fromResource(ScheduleIcons.viewSessions).build()?.apply {
                setTint(theme.weekHeaderColor)
            }
            EmptyView.Builder
                .forView(emptyView)
                .apply {
                    setSlot(2)
                    setTitle(semantics.agendaLoginRequiredEmptyTitle)
                    setMessage(semantics.agendaLoginRequiredEmptySubtitle)
                    setIcon(viewMySessionsIcon)
                    setAction(
                        { _ -> onCustomRetry?.invoke().also {
                            if (agendaType == AgendaType.AgendaTypeValue.MY_AGENDA) {
                                analyticsTrackUseCase.track(
                                    AgendaOpenedEvent()
                                ) { it }
                            }
                        } },
                        semantics.agendaLoginButtonText
                    )
                    build()
                }
        } else {
            val noContentIcon = ThemeUtils.DrawableBuilder.fromResource(ScheduleIcons.noContent).build()?.apply {
                setTint(theme.weekHeaderColor)
            }
            EmptyView.Builder
                .forView(emptyView)
                .apply {
                    setSlot(0)
                    setTitle(semantics.scheduleEmptyViewEmptyTitle)
                    setMessage(semantics.scheduleEmptyViewEmptySubtitle)
                    setIcon(noContentIcon)
                    build()
                }
        }

        // This sits outside the if, so the error slot is configured for both branches.
        EmptyView.Builder
            .forView(emptyView)
            .apply {
                setSlot(-1)
                setTitle(semantics.scheduleEmptyViewErrorTitle)
                setMessage(semantics.scheduleEmptyViewErrorSubtitle)
                build()
            }
    }
}
