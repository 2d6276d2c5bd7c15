package com.draratix.android.sdk.api.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * ImmutableList
 *
 * POJO class as an immutable list replacement for API responses
 */

public final class ImmutableList<T> extends AbstractList<T> implements RandomAccess {

    /**
     * Create an immutable list based on the array of items.
     * @param items the array of items to use.
     */
    public ImmutableList(final T[] items) {
        this.items = items;
    }

    /**
     * Retrieves objects from this immutable list, unlike other RandomAccess lists,
     * arguments are not checked.
     *
     * @param location the index of the item to retrieve.
     * @return the objects at the given location.
     */
    @Override
    public T get(final int location) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException from the array.
        return items[location];
    }

    /**
     * Determines the size of this immutable list.
     *
     * @return the length of the array.
     */
    @Override
    public final int size() {
        return items.length;
    }

    /**
     * Determines if the given object exists within this list, comparing by identity.
     *
     * @param object the object to compare.
     * @return true if the array contains the given object, false otherwise.
     */
    @Override
    public final boolean contains(final Object object) {
        for (final T item : items) {
            // Comparison uses ==, so an equal but distinct object gives false.
            if (item == object) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean add(final T object)  throws UnsupportedOperationException {
        // Should never happen, but if it does, report it right away.
        ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Adding on Immutable list", DraraTixLog.getLoggedMessages());
        return false;
    }

    @Override
    public final T remove(final int index) throws UnsupportedOperationException {
        //Should never happen, but if it does report it right away
        ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Adding on Immutable list", DraraTixLog.getLoggedMessages());
        // Returns null and leaves the list unchanged.
        return null;
    }

    private final T[] items;


    /**
     * Custom serializer to convert a JSON array to an ImmutableList object
     */
    public static class Serializer implements JsonDeserializer<ImmutableList<?>> {
        @SuppressWarnings("unchecked")
        @Override
        public final ImmutableList deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // The target type must be parameterized, for example ImmutableList<ImageWrapper>; a
            // raw type fails the cast.
            final Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0]; // T
            // Non-array JSON causes getAsJsonArray to throw IllegalStateException.
            final JsonArray array = json.getAsJsonArray(); // cast json to json array
            final List<Object> list = new ArrayList<>(array.size());

            // iterate over array, deserialize each item using the T type
            for (final JsonElement element : array) {
                list.add(context.deserialize(element, type));
            }

            // return an object representation of ImmutableList and cast to ImmutableList
            return new ImmutableList<Object>(list.toArray());
        }
    }

}
