package shared.actions.core.model.view.node

import actions.core.ActionItem
import android.graphics.drawable.Icon

/**
 * A node of an action's view definition. Sizes, margins (applied as the view's padding) and
 * paddings (applied as its layout margins) are in dp.
 */
abstract class ViewNode {
    var layout = Layout()
    var margin = Margin()
    var padding = Padding()
    var description: String? = null

    enum class SizeMode { MATCH_PARENT, WRAP_CONTENT }
    enum class Gravity { START, END, TOP, BOTTOM, CENTER, CENTER_VERTICAL, CENTER_HORIZONTAL, NONE }
    enum class Weight { NONE, NORMAL, HEAVY }

    data class Layout(
        val width: SizeMode = SizeMode.WRAP_CONTENT,
        val height: SizeMode = SizeMode.WRAP_CONTENT,
        val gravity: Gravity = Gravity.NONE,
        val weight: Weight = Weight.NONE,
    )
    data class Margin(val start: Int = 0, val top: Int = 0, val end: Int = 0, val bottom: Int = 0)
    data class Padding(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
}

/** Makes its child clickable: a click hands [action] on. */
class ContainerNode(val child: ViewNode, val action: ActionItem, val ripple: Boolean = true) : ViewNode()

class LinearLayoutNode(val children: List<ViewNode>, val orientation: Orientation = Orientation.HORIZONTAL) : ViewNode() {
    enum class Orientation { HORIZONTAL, VERTICAL }
}

class TextNode(
    val text: CharSequence?,
    val style: Style = Style.Text,
    val color: Int? = null,
    val gravity: Gravity = Gravity.START,
) : ViewNode() {
    enum class Style { Title, Subtitle, Text }
}

/** Sizes above [Size.Icon] load their drawable asynchronously. */
class IconNode(val icon: Icon, val size: Size = Size.Icon, val tint: Int? = null) : ViewNode() {
    enum class Size { Icon, Small, Large }
}

/** A progress bar; [progress] is read for [Type.Determinate] only. */
class SpinnerNode(val type: Type = Type.Small, val progress: Float? = null, val tint: Int? = null) : ViewNode() {
    enum class Type { Small, Medium, Large, Tiny, Determinate }
}

/** A pulsing placeholder shaped like the content that is still loading. */
class ContentNode(val type: Type) : ViewNode() {
    enum class Type { Title, Subtitle, Text, Icon, Small, Large, Button }
}

/** Without an [action] the button is shown disabled. */
class ButtonNode(
    val text: CharSequence?,
    val action: ActionItem?,
    val type: Type = Type.PRIMARY,
    val icon: Icon? = null,
    val backgroundColor: Int? = null,
    val textColor: Int? = null,
) : ViewNode() {
    enum class Type { PRIMARY, SECONDARY, TERTIARY }
}
