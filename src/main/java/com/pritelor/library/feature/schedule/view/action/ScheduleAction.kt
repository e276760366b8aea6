/*
 * Defines the intents the schedule screen accepts as a sealed MviIntent hierarchy: authentication
 * changes, position updates, action execution and take-over consumption, plus EmptyAction.
 * Subclasses with fields override equals and hashCode on those fields. The base class supplies
 * class-based equality for any subclass that does not, such as EmptyAction.
 */
package com.pritelor.library.feature.schedule.view.action

import app.mvi.intent.MviIntent
import app.schedule.model2.AuthStatus
import com.pritelor.library.feature.schedule.view.position.PositionViewModel
import actions.core.ActionItem

sealed class ScheduleAction: MviIntent {

    /**
     * Equality and hash follow the AuthStatus value alone.
     */
    class AuthChange(val state: AuthStatus): ScheduleAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is AuthChange
                    && state == other.state)
        }

        override fun hashCode(): Int {
            return state.hashCode()
        }

        override fun toString(): String {
            return "AuthChange(state=$state)"
        }
    }

    /**
     * Any two instances of the same runtime class are equal here, whatever their fields.
     * Subclasses that override equals take precedence, so this governs only those that don't.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || javaClass == other?.javaClass
    }

    /**
     * Hashing by class keeps hashCode consistent with the class-based equals above: equal
     * instances share a class, and so share a hash.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    object EmptyAction: ScheduleAction()

    class UpdatePosition(val position: PositionViewModel): ScheduleAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is UpdatePosition
                    && position == other.position)
        }

        override fun hashCode(): Int {
            return position.hashCode()
        }

        override fun toString(): String {
            return "UpdatePosition(position=$position)"
        }
    }

    class ExecuteAction(val actionModel: ActionItem): ScheduleAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is ExecuteAction
                    && actionModel == other.actionModel)
        }

        override fun hashCode(): Int {
            return actionModel.hashCode()
        }

        override fun toString(): String {
            return "Action(actionModel=$actionModel)"
        }
    }

    /**
     * Order matters. takeOverAction feeds the hash first and is multiplied by 31, so swapping two
     * unequal items changes the hash and makes the intents unequal.
     */
    class ConsumeTakeOverAction(
        val takeOverAction: ActionItem,
        val nextAction: ActionItem
    ): ScheduleAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is ConsumeTakeOverAction
                    && takeOverAction == other.takeOverAction
                    && nextAction == other.nextAction)
        }

        override fun hashCode(): Int {
            var result = takeOverAction.hashCode()
            result = 31 * result + nextAction.hashCode()
            return result
        }

        override fun toString(): String {
            return "ConsumeTakeOverAction(takeOverAction=$takeOverAction, nextAction=$nextAction)"
        }
    }

}
