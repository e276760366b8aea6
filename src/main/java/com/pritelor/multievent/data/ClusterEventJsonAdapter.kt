/*
 * Reads and writes ClusterEvent as a JSON object with snake_case keys. fromJson walks the object
 * once and matches each key against options by index. It decodes the value with the adapter for
 * that type, and for every property other than id, start_date_tz, end_date_tz and tz it clears a
 * bit in mask0. After endObject it checks those four required values and builds the event through
 * a reflectively found constructor that takes the mask, so properties absent from the JSON keep
 * their declared defaults. toJson writes all 25 keys in the same order as options, and every call
 * shares the adapter fields and the cached constructor.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.ZoneId
import java.time.ZonedDateTime

class ClusterEventJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ClusterEvent>() {

    /**
     * The position of each name here is the index selectName returns. fromJson's when branches and
     * mask bits are keyed to that position, so inserting or reordering a name means renumbering
     * the branches, the bit masks and the constructor arguments together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "title",
            "start_date_tz",
            "end_date_tz",
            "tz",
            "city",
            "country",
            "gps_lat",
            "gps_lng",
            "image_url",
            "thumb_image",
            "background_image_url",
            "description",
            "website",
            "venue",
            "active",
            "original_id",
            "original_code",
            "registration_url",
            "password_reset_page_url",
            "login_required",
            "magic_link_enabled",
            "extra",
            "private_code",
            "private_codes")

    /**
     * This and stringAdapter are built from the same String type with no qualifiers. The last
     * argument only names the property in lookup errors, so both decode alike.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "title")

    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
            moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), "start_date_tz")

    private val zoneIdAdapter: JsonAdapter<ZoneId> = moshi.adapter<ZoneId>(ZoneId::class.java,
            emptySet(), "tz")

    /**
     * The boxed Double type lets the adapter yield null, which gps_lat and gps_lng pass on as
     * nullable constructor arguments.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType,
            emptySet(), "gps_lat")

    /**
     * This adapter is built for primitive int, but in Kotlin fromJson still returns Int?, so each
     * int branch adds its own null check.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "active")

    private val extraAdapter: JsonAdapter<ClusterEvent.Extra> = moshi.adapter<ClusterEvent.Extra>(
            ClusterEvent.Extra::class.java, emptySet(), "extra")

    private val stringListAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "private_codes")

    @Volatile private var constructorRef: Constructor<ClusterEvent>? = null

    override fun fromJson(reader: JsonReader): ClusterEvent {
        // mask0 starts with all bits set, and each defaulted property found in the JSON clears bit
        // n, where n is its options index and parameter position. For example, JSON with only id,
        // title, start_date_tz, end_date_tz and tz leaves mask0 as 0xfffffffd (bit 1 cleared), so
        // every other defaulted parameter takes its default.
        var mask0 = -1
        var id: String? = null
        var title: String? = null
        var startDateTz: ZonedDateTime? = null
        var endDateTz: ZonedDateTime? = null
        var tz: ZoneId? = null
        var city: String? = null
        var country: String? = null
        var gpsLat: Double? = null
        var gpsLng: Double? = null
        var imageUrl: String? = null
        var thumbImage: String? = null
        var backgroundImageUrl: String? = null
        var description: String? = null
        var website: String? = null
        var venue: String? = null
        // These are placeholders for primitive parameters. If the key is absent, the bit stays set
        // and the constructor uses the declared default instead of this 0.
        var active: Int = 0
        var originalId: String? = null
        var originalCode: String? = null
        var registrationUrl: String? = null
        var passwordResetPageUrl: String? = null
        var loginRequired: Int = 0
        var magicLinkEnabled: Int = 0
        var extra: ClusterEvent.Extra? = null
        var privateCode: String? = null
        var privateCodes: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1. A key repeated in the JSON is decoded again, and the later
            // value wins.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here with unexpectedNull, but a
                // missing key is only detected after the loop, in the constructor call.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> {
                    title = stringAdapter.fromJson(reader)
                    // An explicit null title still clears bit 1, so the event gets null rather
                    // than the default. Only an absent title keeps the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> startDateTz = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "start_date_tz", "start_date_tz", reader)
                3 -> endDateTz = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "end_date_tz", "end_date_tz", reader)
                4 -> tz = zoneIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tz", "tz",
                        reader)

                5 -> {
                    city = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    country = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    gpsLat = doubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    gpsLng = doubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    thumbImage = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    backgroundImageUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    description = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    website = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    venue = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                15 -> {
                    // active, login_required and magic_link_enabled reject an explicit null,
                    // because their parameters are non-null Int.
                    active = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active",
                            "active", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    originalId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    originalCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    registrationUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    passwordResetPageUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }

                20 -> {
                    loginRequired = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "login_required", "login_required", reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }

                21 -> {
                    magicLinkEnabled = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "magic_link_enabled", "magic_link_enabled", reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }

                22 -> {
                    extra = extraAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }

                23 -> {
                    privateCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }

                24 -> {
                    privateCodes = stringListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }

                -1 -> {
                    // Skipping both the name and its value keeps the reader positioned at the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types must match ClusterEvent's property order, followed by one int for
        // the mask and the marker type. A mismatch makes getDeclaredConstructor throw
        // NoSuchMethodException on the first parse.
        val localConstructor: Constructor<ClusterEvent> = this.constructorRef ?:
        ClusterEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                ZonedDateTime::class.java, ZonedDateTime::class.java, ZoneId::class.java,
                String::class.java, String::class.java, Double::class.javaObjectType,
                Double::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, ClusterEvent.Extra::class.java, String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
                also { this.constructorRef = it }
        // Required values are checked only after the whole object is read, and missingProperty
        // reports the first absent one in argument order (id, start_date_tz, end_date_tz, tz). The
        // last two arguments are mask0 and null for the marker parameter.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title,
                startDateTz ?: throw Util.missingProperty("start_date_tz", "start_date_tz", reader),
                endDateTz ?: throw Util.missingProperty("end_date_tz", "end_date_tz", reader),
                tz ?: throw Util.missingProperty("tz", "tz", reader),
                city,
                country,
                gpsLat,
                gpsLng,
                imageUrl,
                thumbImage,
                backgroundImageUrl,
                description,
                website,
                venue,
                active,
                originalId,
                originalCode,
                registrationUrl,
                passwordResetPageUrl,
                loginRequired,
                magicLinkEnabled,
                extra,
                privateCode,
                privateCodes,
                mask0,
                null
        )
    }

    /**
     * A null value throws here instead of writing JSON null. Callers that need nullable output use
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ClusterEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order, and nullable properties are handed to their adapters
        // unchanged, so null handling follows those adapters and the writer's settings.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("start_date_tz")
        zonedDateTimeAdapter.toJson(writer, value.startDateTz)
        writer.name("end_date_tz")
        zonedDateTimeAdapter.toJson(writer, value.endDateTz)
        writer.name("tz")
        zoneIdAdapter.toJson(writer, value.tz)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("gps_lat")
        doubleAdapter.toJson(writer, value.gpsLat)
        writer.name("gps_lng")
        doubleAdapter.toJson(writer, value.gpsLng)
        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("thumb_image")
        stringAdapter.toJson(writer, value.thumbImage)
        writer.name("background_image_url")
        stringAdapter.toJson(writer, value.backgroundImageUrl)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("website")
        stringAdapter.toJson(writer, value.website)
        writer.name("venue")
        stringAdapter.toJson(writer, value.venue)
        writer.name("active")
        intAdapter.toJson(writer, value.active)
        writer.name("original_id")
        stringAdapter.toJson(writer, value.originalId)
        writer.name("original_code")
        stringAdapter.toJson(writer, value.originalCode)
        writer.name("registration_url")
        stringAdapter.toJson(writer, value.registrationUrl)
        writer.name("password_reset_page_url")
        stringAdapter.toJson(writer, value.passwordResetPageUrl)
        writer.name("login_required")
        intAdapter.toJson(writer, value.loginRequired)
        writer.name("magic_link_enabled")
        intAdapter.toJson(writer, value.magicLinkEnabled)
        writer.name("extra")
        extraAdapter.toJson(writer, value.extra)
        writer.name("private_code")
        stringAdapter.toJson(writer, value.privateCode)
        writer.name("private_codes")
        stringListAdapter.toJson(writer, value.privateCodes)
        writer.endObject()
    }

    /**
     * Gives a readable name when the adapter is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(ClusterEvent)"
    }
}
