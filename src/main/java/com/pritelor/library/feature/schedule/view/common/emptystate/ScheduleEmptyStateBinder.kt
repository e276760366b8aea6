package com.pritelor.library.feature.schedule.view.common.emptystate

import app.core.analytics.domain.AnalyticsTrackUseCase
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

    override fun buildEmptyView(
        agendaType: AgendaType?,
        emptyView: EmptyView,
        onCustomRetry: (() -> Unit)?,
    ) {
        // MY_AGENDA fills slots 0 and 2; any other type, including null, fills only slot 0.
        if (agendaType == AgendaType.AgendaTypeValue.MY_AGENDA) {
            // Icons are tinted with theme.weekHeaderColor, which is 0 until the theme's applyTheme
            // runs. A null drawable is passed on as null.
            val icon = ThemeUtils.Icons.load(ScheduleIcons.emptyAgenda).drawable()?.apply {
                setTint(theme.weekHeaderColor)
            }
            EmptyView.Builder
                .forView(emptyView)
                .apply {
                    setSlot(0)
                    setTitle(semantics.emptyAgendaTitle())
                    setMessage(semantics.emptyAgendaMessage())
                    setIcon(icon)
                    build()
                }

            val viewMySessionsIcon = ThemeUtils.Icons.load(ScheduleIcons.viewSessions).drawable()?.apply {
                setTint(theme.weekHeaderColor)
            }
            EmptyView.Builder
                .forView(emptyView)
                .apply {
                    setSlot(2)
                    setTitle(semantics.viewSessionsTitle())
                    setMessage(semantics.viewSessionsMessage())
                    setIcon(viewMySessionsIcon)
                    setAction(
                        { _ -> onCustomRetry?.invoke().also {
                            if (agendaType == AgendaType.AgendaTypeValue.MY_AGENDA) {
                                analyticsTrackUseCase.track(
                                    AgendaOpenedEvent()
                                )
                            }
                        } },
                        semantics.viewSessionsAction()
                    )
                    build()
                }
        } else {
            val noContentIcon = ThemeUtils.Icons.load(ScheduleIcons.noContent).drawable()?.apply {
                setTint(theme.weekHeaderColor)
            }
            EmptyView.Builder
                .forView(emptyView)
                .apply {
                    setSlot(0)
                    setTitle(semantics.noContentTitle())
                    setMessage(semantics.noContentMessage())
                    setIcon(noContentIcon)
                    build()
                }
        }

        // The error slot -1 is filled for every agenda type.
        EmptyView.Builder
            .forView(emptyView)
            .apply {
                setSlot(-1)
                setTitle(semantics.errorTitle())
                setMessage(semantics.errorMessage())
                build()
            }
    }
}
