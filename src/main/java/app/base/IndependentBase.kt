package app.base

import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.fragments.EmptyStateFragment
import com.selbero.azimov.settings.AppSettings

/**
 * A [FragmentReplaceInfo] with an [EmptyStateFragment] and [AppSettings.INDEPENDENT]
 */
class IndependentBase : FragmentReplaceInfo(
    EmptyStateFragment(),
    AppSettings.INDEPENDENT,
)
