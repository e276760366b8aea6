/*
 * Abstract base for ViewModelProvider factories; subclasses supply the create logic.
 */
package app.mvi

import androidx.lifecycle.ViewModelProvider

abstract class ViewModelFactory : ViewModelProvider.Factory
