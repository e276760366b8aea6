package app.feature.component

import app.feature.Feature

/**
 * The core feature of the product.
 */
interface FeatureComponent : Feature
