/*
 * Gson model of a theme reply: a message plus a map of named items, each with a type and string
 * properties.
 */
package e.c.network.theme

import com.google.gson.annotations.SerializedName

data class ThemeServiceResponse(
  @SerializedName("msg") private val msg: String? = null,
  @SerializedName("data") val data: Map<String, Item>? = null
) {
  data class Item(
    @SerializedName("type") val type: String? = null,
    @SerializedName("properties") val properties: Map<String, String>? = null
  )
}
