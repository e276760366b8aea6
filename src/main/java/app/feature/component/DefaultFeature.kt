package app.feature.component

/**
 * The default core feature, at "/features".
 */
open class DefaultFeature : FeatureComponent {
    override val path: String
        get() = "/features"
}
