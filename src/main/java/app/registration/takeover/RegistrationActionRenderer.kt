/*
 * Turns a RegistrationActionModel into an ActionViewDefinition for a given style. render first
 * filters out cases that show an empty view, then picks the idle or pending view, and otherwise
 * asks the factory for a full view. buildActionModel chooses the kind, title and flags for that
 * full view from the pending state or the registration status, with text taken from
 * RegistrationMessages. The order of the checks in render matters, because an earlier match hides
 * later ones. buildActionModel is protected and open, so subclasses can restyle individual
 * statuses without changing that routing.
 */
package app.registration.takeover

import android.content.Context
import app.actions.ActionComponent
import app.core.action.framework.ActionRenderer
import shared.core.actions.model.ActionViewStyle
import app.action.kind.ActionViewKind
import shared.actions.core.model.view.ActionViewDefinition
import app.action.view.ActionViewFactory
import app.action.view.ActionViewModel
import app.action.view.empty.createEmpty
import app.component.shortcut.Product
import app.extensions.getAppComponent
import app.registration.action.source.RegistrationActionModel
import app.registration.constants.RegistrationConstants
import app.registration.state.RegistrationState
import app.registration.strings.RegistrationMessages
import com.pritelor.registration.api.RegistrationStatus

open class RegistrationActionRenderer(
    private val context: Context,
    private val config: RegistrationMessages,
    private val factory: ActionViewFactory = ActionViewFactory.ViewModelFactoryHolder.getDefault(),
) : ActionRenderer<RegistrationActionModel> {
    /**
     * Looked up once at construction; it is used only to supply the start icon for the wait-listed
     * view.
     */
    private val analytics = Product.getInstance()
        .getAppComponent(ActionComponent::class)
        .actionDimensionProvider()

    override fun render(action: RegistrationActionModel, actionViewStyle: ActionViewStyle): ActionViewDefinition {
        // A failure is hidden only when no status is known; a failure that still carries a status,
        // for example Registered, falls through and renders the normal button for that status.
        return if (action.state is RegistrationState.FailureState && action.result.status == null) {
            createEmpty(
                model = action,
                style = actionViewStyle,
            )
        } else if (action.result.status == RegistrationStatus.CannotRegister) {
            createEmpty(
                model = action,
                style = actionViewStyle,
            )
        } else if (action.result.registration.sessionType == RegistrationConstants.sessionTypePrivate) {
            createEmpty(
                model = action,
                style = actionViewStyle,
            )
        } else if (action.state == RegistrationState.IdleState) {
            factory.createIdle(
                model = action,
                style = actionViewStyle,
            )
        } else {
            // Built before the pending check, so pending views also receive a model, which is the
            // loading one.
            val model = buildActionModel(action)

            if (action.state is RegistrationState.PendingState) {
                factory.createPending(
                    model = action,
                    style = actionViewStyle,
                    viewModel = model,
                )
            } else {
                factory.createView(
                    context = context,
                    model = action,
                    style = actionViewStyle,
                    viewModel = model,
                )
            }
        }

    }

    protected open fun buildActionModel(
        action: RegistrationActionModel,
    ): ActionViewModel {
        // Pending is checked before the status, so the loading title wins even when a status such
        // as Registered is present.
        if (action.state is RegistrationState.PendingState) {
            return ActionViewModel(
                kind = ActionViewKind.neutral,
                title = config.loading,
            )
        }

        return when (action.result.status) {
            // Shown but not clickable, so the user cannot change a mandatory registration.
            RegistrationStatus.Mandatory,
            -> ActionViewModel(
                kind = ActionViewKind.mandatory,
                title = config.mandatory,
                clickable = false,
            )

            // The title offers the opposite action: a registered user sees the unregister label.
            RegistrationStatus.Registered,
            -> ActionViewModel(
                kind = ActionViewKind.registered,
                title = config.unregister,
                enabled = true,
            )

            RegistrationStatus.WaitListAvailable,
            -> ActionViewModel(
                kind = ActionViewKind.waitListAvailable,
                title = config.waitListAvailable,
            )

            RegistrationStatus.Invited,
            -> ActionViewModel(
                kind = ActionViewKind.neutral,
                title = config.invited,
            )

            RegistrationStatus.WaitListed,
            -> ActionViewModel(
                kind = ActionViewKind.waitListed,
                title = config.waitListed,
                startIcon = analytics.badgeCount(context),
                enabled = true,
            )

            else -> {
                // A null status and every status not listed above fall back to the register label.
                ActionViewModel(
                    kind = ActionViewKind.neutral,
                    title = config.register,
                )
            }
        }
    }
}
