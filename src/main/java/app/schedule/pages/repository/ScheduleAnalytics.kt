package app.schedule.pages.repository

/**
 * Analytics of the schedule pages, exposed by ScheduleComponent.
 */
interface ScheduleAnalytics
