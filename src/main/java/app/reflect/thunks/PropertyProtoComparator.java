/*
 * Stateless Function2 shared through one static instance; invoke casts its first argument to
 * MemberDeserializer and its second to ProtoBuf.Property, so swapped or other types throw
 * ClassCastException, then delegates to a static KClassImpl method.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.jvm.internal.KClassImpl;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer;

public class PropertyProtoComparator implements Function2 {
    public static final PropertyProtoComparator instance = new PropertyProtoComparator();

    @Override
    public Object invoke(Object deserializer, Object proto) {
        return KClassImpl.F((MemberDeserializer) deserializer, (ProtoBuf.Property) proto);
    }
}
