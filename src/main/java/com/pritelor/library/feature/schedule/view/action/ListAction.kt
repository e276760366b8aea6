/*
 * Defines the intents a schedule list accepts as a sealed MviIntent hierarchy, so a consumer can
 * match every case in a when. Each class that carries data overrides equals, hashCode and toString
 * by hand, so two intents with equal fields compare and hash equal, as a data class would. LoadAll
 * is a singleton object and relies on identity.
 */
package com.pritelor.library.feature.schedule.view.action

import app.mvi.intent.MviIntent
import app.schedule.api.data.model.EventFilter
import actions.core.ActionItem

sealed class ListAction: MviIntent {

    /**
     * position defaults to null, and a null position hashes to 0, so UpdateListPosition() equals
     * UpdateListPosition(null).
     */
    class UpdateListPosition(val position: Int? = null): ListAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is UpdateListPosition
                    && position == other.position)
        }

        override fun hashCode(): Int {
            return position?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "UpdateListPosition(position=$position)"
        }
    }

    class ExecuteAction(val actionModel: ActionItem): ListAction() {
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
     * Equality checks both items, and the hash depends on their order: with item hashes 1 and 2 it
     * gives 31*1+2 = 33, and swapped it gives 31*2+1 = 63.
     */
    class ConsumeTakeOver(
        val takeOverAction: ActionItem,
        val nextAction: ActionItem
    ): ListAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is ConsumeTakeOver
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

    class Load(val filter: EventFilter): ListAction() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is Load
                    && filter == other.filter)
        }

        override fun hashCode(): Int {
            return filter.hashCode()
        }

        override fun toString(): String {
            return "Load(filter=$filter)"
        }
    }

    object LoadAll: ListAction()


}
