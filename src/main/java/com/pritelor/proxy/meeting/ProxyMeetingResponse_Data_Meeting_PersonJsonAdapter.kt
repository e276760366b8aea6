/*
 * Converts JSON objects describing a person (id, name, title, company, description, email,
 * website, picture) into ProxyMeetingResponse.Data.Meeting.Person and back. Only name must be
 * present and non-null; the other seven string fields accept absence or JSON null. Construction
 * uses the primary constructor with named arguments, so no reflection or mask is involved.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyMeetingResponse_Data_Meeting_PersonJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person>() {
    /**
     * This order fixes the indices 0 to 7 that selectName returns and that the when branches below
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "title",
            "company", "description", "email", "website", "picture")

    /**
     * Serves all seven optional fields, not only id; only name has its own adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    private val nameAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.Person {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var title: String? = null
        var company: String? = null
        var description: String? = null
        var email: String? = null
        var website: String? = null
        var picture: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unknown name unconsumed, so skipName must precede
                    // skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                }
                1 -> {
                    // An explicit null for name throws immediately; an absent name throws
                    // missingProperty once the object is closed.
                    name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    title = stringAdapter.fromJson(reader)
                }
                3 -> {
                    company = stringAdapter.fromJson(reader)
                }
                4 -> {
                    description = stringAdapter.fromJson(reader)
                }
                5 -> {
                    email = stringAdapter.fromJson(reader)
                }
                6 -> {
                    website = stringAdapter.fromJson(reader)
                }
                7 -> {
                    picture = stringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return ProxyMeetingResponse.Data.Meeting.Person(
                id = id,
                name = name
                        ?: throw Util.missingProperty("name", "name", reader),
                title = title, company = company,
                description = description,
                email = email, website = website, picture = picture
        )
    }

    /**
     * Rejects a null person instead of writing JSON null; wrapping this adapter with nullSafe()
     * handles that case. Keys are written in the same order as options.
     */
    override fun toJson(writer: JsonWriter, person: ProxyMeetingResponse.Data.Meeting.Person?) {
        if (person == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, person.id)
        writer.name("name")
        nameAdapter.toJson(writer, person.name)
        writer.name("title")
        stringAdapter.toJson(writer, person.title)
        writer.name("company")
        stringAdapter.toJson(writer, person.company)
        writer.name("description")
        stringAdapter.toJson(writer, person.description)
        writer.name("email")
        stringAdapter.toJson(writer, person.email)
        writer.name("website")
        stringAdapter.toJson(writer, person.website)
        writer.name("picture")
        stringAdapter.toJson(writer, person.picture)
        writer.endObject()
    }

    /**
     * 62 is the exact length: 21 for "GeneratedJsonAdapter(", 40 for the class name and 1 for ")".
     */
    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Person").append(')')
    }

}
