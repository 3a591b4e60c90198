/*
 * Builds Gson adapters that read numbers, booleans and strings from whatever token the server
 * sends. Numeric and boolean values are converted through one shared text-to-BigDecimal step,
 * mismatched objects and arrays are skipped whole, and JSON null always yields null. Writing
 * passes the value to JsonWriter unchanged.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Lenient adapters for numbers, booleans and strings. The server sends numbers as strings, "" for
 * missing values, and booleans as 0/1. A value that cannot be read gives the type's default (0,
 * false); JSON null stays null.
 */
public final class PrimitiveTypeAdapters {

    /**
     * Only static factories are offered; the class is never instantiated.
     */
    private PrimitiveTypeAdapters() {
    }

    /**
     * @param kind 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double
     */
    public static TypeAdapter<Number> numberAdapter(final int kind) {
        // Unknown kinds are rejected when the adapter is built, so the switch in toNumber only
        // ever sees 0 to 5.
        if (kind < 0 || kind > 5) {
            throw new IllegalArgumentException("kind " + kind);
        }
        return new TypeAdapter<Number>() {
            @Override
            public void write(JsonWriter out, Number value) throws IOException {
                out.value(value);
            }

            @Override
            public Number read(JsonReader in) throws IOException {
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case NUMBER:
                    case STRING:
                        // nextString accepts a NUMBER token as well as a STRING token and returns
                        // its text, so "12" and 12 take the same path.
                        return toNumber(in.nextString(), kind);
                    case BOOLEAN:
                        // A boolean becomes 1 or 0 of the requested kind, e.g. true read for an
                        // int field gives 1.
                        return toNumber(in.nextBoolean() ? "1" : "0", kind);
                    default:
                        // Objects and arrays are skipped whole and give zero rather than null,
                        // keeping the rule that unreadable values become the type's default.
                        in.skipValue();
                        return toNumber("0", kind);
                }
            }
        };
    }

    // "12", "12.0", " 1e2 " are read as numbers; "", "abc" give 0
    private static Number toNumber(String text, int kind) {
        // Parsing goes through BigDecimal so exponent and decimal forms work for every kind;
        // trimmed text that is not a number falls back to zero.
        BigDecimal number;
        try {
            number = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            number = BigDecimal.ZERO;
        }
        // The narrowing calls drop any fraction and, when out of range, keep only the low-order
        // bits: "12.7" as int gives 12, and "300" as byte gives 44.
        switch (kind) {
            case 0:
                return number.byteValue();
            case 1:
                return number.shortValue();
            case 2:
                return number.intValue();
            case 3:
                return number.longValue();
            case 4:
                return number.floatValue();
            // Because of the range check, only kind 5 reaches the default branch, which gives a
            // double.
            default:
                return number.doubleValue();
        }
    }

    /**
     * true, "true" and any non-zero number ("1", 1) read as true; anything else as false.
     */
    public static TypeAdapter<Boolean> booleanAdapter() {
        return new TypeAdapter<Boolean>() {
            @Override
            public void write(JsonWriter out, Boolean value) throws IOException {
                out.value(value);
            }

            @Override
            public Boolean read(JsonReader in) throws IOException {
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case BOOLEAN:
                        return in.nextBoolean();
                    case NUMBER:
                    case STRING:
                        String value = in.nextString().trim();
                        // Trimmed text reads as true when it is "true" in any case or a non-zero
                        // number: "1" and "2.5" give true. "0", "false" and "abc" give false, the
                        // last two because toNumber turns them into zero.
                        return "true".equalsIgnoreCase(value) || toNumber(value, 5).doubleValue() != 0;
                    default:
                        in.skipValue();
                        // Skipped objects and arrays read as false, not null.
                        return Boolean.FALSE;
                }
            }
        };
    }

    /**
     * Numbers and booleans read as their text; an object or array in place of a string reads as
     * null.
     */
    public static TypeAdapter<String> stringAdapter() {
        return new TypeAdapter<String>() {
            @Override
            public void write(JsonWriter out, String value) throws IOException {
                out.value(value);
            }

            @Override
            public String read(JsonReader in) throws IOException {
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case BOOLEAN:
                        // Booleans come out as the text "true" or "false".
                        return Boolean.toString(in.nextBoolean());
                    case NUMBER:
                    case STRING:
                        return in.nextString();
                    default:
                        // Unlike the number and boolean adapters, an object or array here is
                        // skipped and gives null.
                        in.skipValue();
                        return null;
                }
            }
        };
    }
}
