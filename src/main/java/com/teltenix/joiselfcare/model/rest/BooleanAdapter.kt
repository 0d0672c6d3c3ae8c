/*
 * Gson adapter that reads loosely typed booleans from strings, numbers or JSON booleans, and
 * writes plain JSON booleans or null.
 */
package com.teltenix.joiselfcare.model.rest

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class BooleanAdapter : TypeAdapter<Boolean>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): Boolean? {
        val peek = reader.peek()
        when (peek) {
            JsonToken.NULL -> {
                reader.nextNull()
                return null
            }
            // Only "1" counts as true, so "true", "yes" and "0" all give false.
            JsonToken.STRING -> return reader.nextString().equals("1", ignoreCase = true)
            JsonToken.BOOLEAN -> return reader.nextBoolean()
            // Any nonzero integer is true, so 2 gives true, while a fractional number such as 1.5
            // makes nextInt throw.
            JsonToken.NUMBER -> return reader.nextInt() != 0
            else -> throw IllegalStateException("Expected BOOLEAN or NUMBER but was $peek")
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: Boolean?) {
        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(value)
        }
    }
}
